/*
 * Screen for picking several members to remove from the team. onCreate sets up a multi-choice list
 * and then starts a TeamMemberRmPresenterImpl. List data comes back through onGetListData and the
 * confirm button state through onMenuVisibility. Confirming opens a yes/no dialog; OK shows a
 * progress dialog and passes the adapter's selected members to doRemoveMember. Each later list
 * delivery or failure closes the progress dialog.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import ui.AlertDialogHelper;

public class TeamMRemoveMemberA extends BaseA implements ITeamMemberView
{
    TextView team_m_emptyview;
    TextView team_mr_btn;
    ListView mListView;
    TeamMemberRmListAdapter mAdapter;
    LoadingDialog mProgressDialog;
    private ITeamMemberRemovePresenter mITeamMemberRemovePresenter;

    @Override
    public void onClick (View v)
    {
        switch (v.getId()) {
        case R.id.t_return_force_btn:
            this.finish();
            break;
        case R.id.team_mr_btn:
            showDialog();
            break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_m_r_a);
        setUpView();
        // The views are found in setUpView before the presenter is created, so its callbacks can
        // use them.
        mITeamMemberRemovePresenter = new TeamMemberRmPresenterImpl(this, this);
        mITeamMemberRemovePresenter.doStart();
    }

    private void setUpView ()
    {
        team_mr_btn = (TextView)findViewById(R.id.team_mr_btn);
        mListView = (ListView)findViewById(R.id.team_mr_list);
        team_m_emptyview = (TextView)findViewById(R.id.team_m_emptyview);
        backBtn.setVisibility(View.GONE);
        title(R.string.team_cr_title);
        actionWord(R.string.teamm_setting, this);
        mListView.setItemsCanFocus(true);
        // Multiple choice allows several rows to be marked at once; the list handed to
        // doRemoveMember comes from the adapter's getSelectedMbList.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setEmptyView(team_m_emptyview);
    }

    @Override
    public void onMenuVisibility (int bgColor, int btnStatus)
    {

        team_mr_btn.setBackgroundColor(bgColor);
        // Status 0 detaches the click listener so the button is inert; any other value sends taps
        // to onClick, which opens the confirm dialog for team_mr_btn.
        if (btnStatus == 0) {
            team_mr_btn.setOnClickListener(null);
        } else {
            team_mr_btn.setOnClickListener(this);
        }
    }

    @Override
    public void onGetListData (List<TeamMemberBean> list)
    {
        // The progress dialog is dismissed on every delivery, so a list arriving after a removal
        // ends it. A delivery that arrives before any confirm finds no dialog, which dismessDialog
        // tolerates.
        dismessDialog();
        // A null list leaves the current rows in place. The first non-null list creates the
        // adapter, and later lists are swapped into it.
        if (list != null) {
            if (mAdapter == null) {
                mAdapter = new TeamMemberRmListAdapter(this, list, mITeamMemberRemovePresenter);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.resetList(list);
            }

        }
    }

    private void showDialog ()
    {
        AlertDialogHelper.showConfirmDialog(TeamMRemoveMemberA.this, R.string.dialog_remove_member_info, R.string.dialog_remove_member_info0,
                R.string.OK, new AlertDialogHelper.ConfirmListener() {

                    @Override
                    public void clickOk () {
                        showProgressDialog3(TeamMRemoveMemberA.this, R.string.submit_template_log);
                        // mAdapter is set once a non-null list has arrived; the confirm button
                        // gets its listener only through onMenuVisibility.
                        getPresenter(TeamMRemoveMemberA.this).doRemoveMember(mAdapter.getSelectedMbList());
                    }

                    @Override
                    public void clickCancel () {
                    }
                });
    }

    /**
     * Leader results are not used on this screen, so the callback is left empty.
     */
    @Override
    public void onGetTeamLeader (TeamMemberBean bean)
    {

    }

    @Override
    public void onLoadDialog ()
    {
    }

    private void dismessDialog ()
    {
        // The null check covers list deliveries or failures that arrive before any progress dialog
        // has been created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailed (Object obj)
    {
        dismessDialog();
        // obj must be an Integer string resource id, or the cast throws.
        ToastUtils.showToastResId(this,(Integer)obj);
    }

    public static void showProgressDialog3(TeamMRemoveMemberA activity,int id){
    	activity.loadProgressDialog(id);
    }
    
    private void loadProgressDialog(int id) {
        // The dialog is created lazily once and reused; each call resets its message from the
        // resource id and shows it.
        if(mProgressDialog== null){
            mProgressDialog = new LoadingDialog(this);
         }
         mProgressDialog.setMessage(getResources().getString(id));
         mProgressDialog.show();
      }

    public static ITeamMemberRemovePresenter getPresenter(TeamMRemoveMemberA activity){
        return activity.mITeamMemberRemovePresenter;
    }
}
