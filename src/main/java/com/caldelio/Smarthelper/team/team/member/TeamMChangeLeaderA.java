/*
 * Screen for choosing one member as the new team leader. onCreate inflates the layout and sets up
 * a single-choice list, then creates a TeamMemberRmPresenterImpl and calls doStart. List data
 * arrives through onGetListData, and the confirm button's color and click state arrive through
 * onMenuVisibility. Confirming opens a yes/no dialog; OK shows a progress dialog and passes the
 * adapter's selected player id to doChangeLeader. onGetTeamLeader then closes the progress dialog
 * and the screen, while onLoadFailed closes it and shows a toast.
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

public class TeamMChangeLeaderA extends BaseA implements ITeamMemberView
{
    TextView team_m_emptyview;
    TextView team_mr_btn;
    ListView mListView;
    TeamMemberLChangeListAdapter mAdapter;
    LoadingDialog mProgressDialog;
    private ITeamMemberRemovePresenter mITeamMemberRemovePresenter;

    @Override
    public void onClick (View v)
    {
        switch (v.getId()) {
        case R.id.t_return_force_btn:
            this.finish();
            break;
        case R.id.team_cl_btn:
            showDialog();
            break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_m_r_change_leader_a);
        setUpView();
        // setUpView runs first so the list and button fields are already found before the
        // presenter starts and can call back into this view.
        mITeamMemberRemovePresenter = new TeamMemberRmPresenterImpl(this, this);
        mITeamMemberRemovePresenter.doStart();
    }

    private void setUpView ()
    {
        team_mr_btn = (TextView)findViewById(R.id.team_cl_btn);
        team_m_emptyview = (TextView)findViewById(R.id.team_m_emptyview);
        mListView = (ListView)findViewById(R.id.team_cl_list);
        backBtn.setVisibility(View.GONE);
        actionWord(R.string.teamm_setting, this);
        title(R.string.team_changeleader_title);
        mListView.setItemsCanFocus(true);
        // Which row is chosen is tracked by the adapter's own mPosition and drawn with its
        // CheckedTextView, not read from the ListView's checked item.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setEmptyView(team_m_emptyview);
    }

    @Override
    public void onMenuVisibility (int bgColor, int btnStatus)
    {
        team_mr_btn.setBackgroundColor(bgColor);
        // Status 0 removes the listener so taps do nothing; any other value routes taps to
        // onClick, where team_cl_btn opens the confirm dialog.
        if (btnStatus == 0) {
            team_mr_btn.setOnClickListener(null);
        } else {
            team_mr_btn.setOnClickListener(this);
        }
    }

    @Override
    public void onGetListData (List<TeamMemberBean> list)
    {
        // A null list is ignored and the current rows stay. The first non-null list creates the
        // adapter; later lists replace its data through resetList, which keeps the selected index.
        // For example, if row 2 was chosen, row 2 of the new list becomes the chosen row.
        if (list != null) {
            if (mAdapter == null) {
                mAdapter = new TeamMemberLChangeListAdapter(this, list, mITeamMemberRemovePresenter);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.resetList(list);
            }

        }
    }

    private void showDialog ()
    {
        AlertDialogHelper.showConfirmDialog(TeamMChangeLeaderA.this, R.string.dialog_change_leader_info, R.string.dialog_change_leader_info0,
                R.string.OK, new AlertDialogHelper.ConfirmListener() {

                    @Override
                    public void clickOk () {
                        showProgressDialog2(TeamMChangeLeaderA.this, R.string.submit_template_log);
                        // The button is enabled (status 1) only from the adapter's getView when it
                        // draws the selected row, and that same step stores the id. So by the time
                        // OK can be reached, getSelectedNewLeaderId returns the id of the row the
                        // user tapped.
                        getPresenter(TeamMChangeLeaderA.this).doChangeLeader(mAdapter.getSelectedNewLeaderId());
                    }

                    @Override
                    public void clickCancel () {
                    }
                });
    }

    @Override
    public void onLoadDialog ()
    {

    }

    @Override
    public void onGetTeamLeader (TeamMemberBean bean)
    {
        // The progress dialog is closed before finish so it is not left attached to a finishing
        // activity.
        dismessDialog();
        finish();
    }

    /**
     * There is no null check here, so this must only run after OK in the confirm dialog has
     * created the progress dialog through loadProgressDialog.
     */
    private void dismessDialog ()
    {
        mProgressDialog.dismiss();
    }

    @Override
    public void onLoadFailed (Object obj)
    {
        dismessDialog();
        // obj must be an Integer string resource id; any other payload fails the cast.
        ToastUtils.showToastResId(this,(Integer)obj);
    }

    /**
     * A static entry point that takes the activity explicitly and forwards to its private loader;
     * the confirm listener calls it before starting the change.
     */
    public static void showProgressDialog2(TeamMChangeLeaderA activity,int id){
    	activity.loadProgressDialog(id);
    }
    
    private void loadProgressDialog(int id) {
        // One LoadingDialog is created on first use and reused afterwards; later calls only
        // replace its message and show it again.
        if(mProgressDialog== null){
            mProgressDialog = new LoadingDialog(this);
         }
         mProgressDialog.setMessage(getResources().getString(id));
         mProgressDialog.show();
      }

    /**
     * Returns the presenter created in onCreate, so it is null if called before onCreate has run.
     */
    public static ITeamMemberRemovePresenter getPresenter(TeamMChangeLeaderA activity){
        return activity.mITeamMemberRemovePresenter;
    }
}
