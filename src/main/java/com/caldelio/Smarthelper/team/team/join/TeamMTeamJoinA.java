/*
 * Shows the pending requests to join a team and lets the current player accept one, reject one
 * after a confirmation dialog, or accept all of them. onCreate reads the team id from the intent
 * and fetches the list. The fetch callback stores the list in mJoinList and posts to the handler,
 * which wraps it in a fresh adapter. Each decision builds mTeamVoliBean and goes through
 * disposeMsg. Its success callback trims the same list the adapter holds and refreshes the view.
 * Between the click and that callback, the tag on action_tv and the position field record whether
 * to clear the whole list or drop one row.
 */
package com.caldelio.Smarthelper.team.team.join;

import android.annotation.SuppressLint;
import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamUpdataEvent;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

/**
 * 功能：加入球队申请信息界面
 */
public class TeamMTeamJoinA extends BaseA implements TeamMTeamJoinListAdapter.Callback {
    // 取得消息集合
    final protected static int WHAT_JOIN_LIST_SUC = 1;
    // 刷新数据
    final protected static int WHAT_ON_REFRESH = 0;

    // 刷新的list
    private PullToRefreshListView mListView;
    // 列表数据
    private ArrayList<TeamJoinBean> mJoinList;
    // 适配器
    private TeamMTeamJoinListAdapter mAdapter;
    // 操作球员应答消息列表参数
    private RequestTeamVoliBean mTeamVoliBean;
    // 提示框
    private Dialog mAlertdialog;
    // 点击的球员位置
    private int position;
    // 球队公开Id
    private String mTeamId;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Loader
     * results are therefore turned into adapter work here, on that thread, rather than inside the
     * loader callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler= new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 取得申请列表成功
                case WHAT_JOIN_LIST_SUC:
                {
                    // A new adapter is made on each successful load, so it always wraps the list
                    // object most recently stored in mJoinList. Calling notifyDataSetChanged alone
                    // would leave an existing adapter holding the previous list.
                    mAdapter = new TeamMTeamJoinListAdapter(mJoinList, TeamMTeamJoinA.this, TeamMTeamJoinA.this);

                    mListView.setAdapter(mAdapter);
                }
                break;
                // 刷新数据
                case WHAT_ON_REFRESH:
                {
                    // This case is only reached one second after a null result. The check avoids
                    // completing a refresh that isn't running, such as the first load from
                    // onCreate, where no pull happened.
                    if (mListView.isRefreshing()) {
                        mListView.onRefreshComplete();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_m_team_join_a);

        // 设置标题
        title(R.string.team_join);

        // 初始化界面
        initViews();

        // The id is read before the first fetch because getJoinList passes mTeamId to the loader.
        mTeamId = getIntent().getStringExtra("teamid");
        getJoinList();
    }



    @SuppressLint("InflateParams")
    private void initViews()
    {
        mListView = (PullToRefreshListView) findViewById(R.id.lv);

        actionWord(R.string.agree_all,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a list has loaded, since the request is built from every
                // loaded row.
                if (getJoinList2() == null) {
                    return;
                }
                //设置按钮tag
                action_tv.setTag("AGREE");
                mTeamVoliBean = new RequestTeamVoliBean();
                //球员Id
                mTeamVoliBean.PlayerId = mPlayer.Id;
                mTeamVoliBean.TeamId = getTeamId();
                mTeamVoliBean.ValidateRes = new ArrayList<>();
                // Each applicant gets status "1", the same value clickAgree sends for a single
                // accept. For three loaded rows, ValidateRes holds three entries.
                for (int i = 0; i < getJoinList2().size(); i++) {
                    TeamJoinBean joinBean = getJoinList2().get(i);
                    mTeamVoliBean.ValidateRes.add(new RequestTeamVoliParmsBean(joinBean.PlayerId, "1"));
                }
                disposeMsg();
            }
        });


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getJoinList();
            }
        });


        // 拒绝确认弹窗
        View view = getLayoutInflater().inflate(R.layout.common_dialog, null);
        // The confirmation dialog is built once and reused for every rejection. Its OK button
        // sends the request that clickIgnore prepared.
        mAlertdialog = DialogFactory.createDialog(this, view, Gravity.CENTER, 0.8, 0.0);

        // 按钮
        RelativeLayout layoutOK = (RelativeLayout) view.findViewById(R.id.rl_ok);
        RelativeLayout layoutCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView txOk = (TextView) view.findViewById(R.id.tv_ok);
        // 设置文字
        title.setText(R.string.alert);
        message.setText(R.string.team_refuse_join);
        txOk.setText(R.string.agree);

        // 事件
        layoutOK.setOnClickListener(this);
        layoutCancel.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 通过事件总线通知球队信息更新
        EventBus.getDefault().post(new TeamUpdataEvent(4));
    }

    /**
     * 处理消息
     */
    private void disposeMsg()
    {
        // 提交处理结果
        new TeamMJoinListAction(this, mTeamVoliBean, new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                // Any result other than the string "SUC", including null or a non-string, leaves
                // the list and the pending request unchanged.
                String info = obj instanceof String ? (String) obj : null;
                if ("SUC".equals(info))
                {
                    // The tag on action_tv decides the scope. Agree-all sets it to "AGREE", so
                    // every row goes. clickAgree and clickIgnore reset it to null, so only the row
                    // at position is removed.
                    if("AGREE".equals((String) action_tv.getTag())){
                        getJoinList2().clear();
                    }else{
                        // 1.删除列表中的数据
                        getJoinList2().remove(getPosition());
                    }

                    mTeamVoliBean = null;
                    // 2.更新列表
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 取得列表
     *
     */
    private void getJoinList()
    {
        ActionRegistry.getTeamJoinListAction().getMessage(this, new LoadingOverListener()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void loadingOver(Object obj)
            {
                // When the result is null, the success path is skipped. WHAT_ON_REFRESH is
                // scheduled instead, which stops a running pull indicator one second later.
                mJoinList = (ArrayList<TeamJoinBean>) obj;

                if (getJoinList2() != null)
                {
                    //结束刷新
                    getListView().onRefreshComplete();
                    // 发送消息
                    handler.sendEmptyMessage(WHAT_JOIN_LIST_SUC);
                }
                else
                {
                	//延时操作
                    handler.sendEmptyMessageDelayed(WHAT_ON_REFRESH, 1000);
                }

            }
        },mTeamId,mPlayer.Id);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 取消
            case R.id.rl_cancel:
            {
                mAlertdialog.dismiss();
            }
            break;

            // 确定
            case R.id.rl_ok:
            {
                // 提交拒绝
                disposeMsg();

                mAlertdialog.dismiss();

            }
            break;

            // 返回
            case R.id.bn_left:
            {
                finish();
            }
            break;

            default:
                break;
        }
    }

    /**
     * 获取ListView
     *
     * @return ListView
     *
     */
    private PullToRefreshListView getListView()
    {
        return mListView;
    }

    /**
     * 获取adapter
     *
     * @return TeamMTeamJoinListAdapter
     *
     */
    private TeamMTeamJoinListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * 获取消息
     *
     * @return ArrayList<TeamJoinBean> JoinList
     *
     */
    private ArrayList<TeamJoinBean> getJoinList2()
    {
        return mJoinList;
    }

    /**
     * 获取点击的控件的位置
     *
     * @return 位置
     *
     */
    private int getPosition()
    {
        return position;
    }

    private String getTeamId(){
        return mTeamId;
    }

    @Override
    public void clickAgree(View v) {
        mTeamVoliBean = new RequestTeamVoliBean();
        // The index comes from the tag the adapter set on the button in getView. It is kept in
        // position so the disposeMsg callback removes this row on success.
        position = (int) v.getTag();
        // Resetting the tag stops an earlier agree-all from making this single accept clear the
        // whole list.
        action_tv.setTag(null);
        TeamJoinBean joinBean = getJoinList2().get(position);

        //球员Id
        mTeamVoliBean.PlayerId = mPlayer.Id;
        mTeamVoliBean.TeamId = getTeamId();
        mTeamVoliBean.ValidateRes = new ArrayList<>();
        // Status "1" is sent at once, without confirmation; only rejections go through the dialog.
        mTeamVoliBean.ValidateRes.add(new RequestTeamVoliParmsBean(joinBean.PlayerId,"1"));
        disposeMsg();
    }

    @Override
    public void clickIgnore(View v) {
        mTeamVoliBean = new RequestTeamVoliBean();
        action_tv.setTag(null);
        position = (int) v.getTag();
        TeamJoinBean joinBean = getJoinList2().get(position);

        //球员Id
        mTeamVoliBean.PlayerId = mPlayer.Id;
        mTeamVoliBean.TeamId = getTeamId();
        mTeamVoliBean.ValidateRes = new ArrayList<>();
        // Status "2" marks a rejection. The request is sent only if the user presses OK in the
        // dialog, which is handled by onClick.
        mTeamVoliBean.ValidateRes.add(new RequestTeamVoliParmsBean(joinBean.PlayerId,"2"));
        mAlertdialog.show();
    }
}
