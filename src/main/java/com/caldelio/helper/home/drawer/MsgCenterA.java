/*
 * Message centre screen that lists the player's messages in a pull-to-refresh RecyclerView.
 * loadMessages fetches the first page with cursor "-1", replaces the adapter's list and saves the
 * reply's MaxId in shared preferences. loadMoreMessages uses the last message of the latest
 * non-empty result as its cursor and appends the next page. Both methods share messageResult as
 * the paging state and stop the refresh control in onFinish. SpacingDecoration adds a gap above
 * each card after the first.
 */
package com.caldelio.helper.home.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.MessageAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultLoadMessage;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

/**
 * 消息中心
 */
public class MsgCenterA extends BaseA {
    /**
     * Preference file modifyFileName; loadMessages writes key MsgMaxId followed by the player Id.
     */
    private SharedPreferences prefs;
    //持久化存储消息列表的key
    public final String messageListKey = "MESSAGE_LIST";
    //刷新控件
    private PullToRefreshRecyclerView messageList;
    //消息适配器
    private MessageAdapter adapter;
    //加载消息JSON类
    private ResultLoadMessage messageResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        title(R.string.msg_center);
        // The action icon only closes the screen.
        action(R.drawable.unhide_blue_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        prefs = getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        messageList = findViewById(R.id.prlvMessage);
        // Pulling down reloads the first page; pulling up pages on from the last loaded message.
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMoreMessages();
            }
        });
        //获取RecyclerView
        RecyclerView recyclerView = messageList.getRefreshableView();
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        recyclerView.setAdapter(adapter = new MessageAdapter());
        //添加自定义分割线
        recyclerView.addItemDecoration(new SpacingDecoration(CommonUtils.dpToPx(2.0F)));
        // The first load runs without a pull gesture; onFinish still stops the refresh control.
        loadMessages();
    }

    /**
     * 加载更多消息
     */
    private void loadMoreMessages() {
        // With no earlier result or an empty list there is no cursor, so the spinner stops and a
        // toast shows without any request.
        if (messageResult == null || messageResult.MsgList == null || messageResult.MsgList.isEmpty()) {
            CommonUtils.stopRefresh(messageList);
            ToastUtils.showToastText(MsgCenterA.this, "没有更多消息了");
            return;
        }
        // messageResult is replaced by loadMessages and by each non-empty page, so this cursor is
        // the last loaded message's Id.
        String maxMsgId = messageResult.MsgList.get(messageResult.MsgList.size() - 1).Id;
        InfoAction.getInstance().loadNextMessage(new NetworkCallback<ResultLoadMessage>() {
            @Override
            public void onSuccess(ResultLoadMessage result) {
                // A null result changes nothing and shows nothing; onFinish still ends the
                // refresh.
                if (result != null) {
                    // An empty page leaves messageResult unchanged, so the next pull asks again
                    // from the same cursor.
                    if (result.MsgList == null || result.MsgList.isEmpty()) {
                        ToastUtils.showToastText(MsgCenterA.this, "没有更多消息了");
                    } else {
                        adapter.appendMessages(result.MsgList);
                        // Storing the new page moves the cursor to its last message.
                        messageResult = result;
                    }
                }
            }

            @Override
            public void onFinish() {
                //关闭刷新
                CommonUtils.stopRefresh(messageList);
            }
        }, mPlayer.Id, maxMsgId);
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        InfoAction.getInstance().loadMessageList(new NetworkCallback<ResultLoadMessage>() {
            @Override
            public void onSuccess(ResultLoadMessage result) {
                if (result != null) {
                    // Replacing messageResult resets paging to the first page, even when its list
                    // is empty, in which case load more stops at once.
                    messageResult = result;
                    if (messageResult.MsgList != null && !messageResult.MsgList.isEmpty()) {
                        // MaxId is saved only for a non-empty list, so an empty reply keeps the
                        // previously stored value.
                        prefs.edit().putString("MsgMaxId" + mPlayer.Id, messageResult.MaxId).apply();
                    }
                    // setMessages gets the list exactly as returned, which may be null.
                    adapter.setMessages(messageResult.MsgList);
                }
            }

            @Override
            public void onFinish() {
                //关闭刷新
                CommonUtils.stopRefresh(messageList);
            }
        }, mPlayer.Id, "-1");
    }

    /**
     * 卡片间距
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Top offset in pixels for every card after the first.
         */
        public int spacing;

        /**
         * onCreate passes CommonUtils.dpToPx(2.0F).
         */
        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only views whose adapter position is non-zero get the spacing as a top offset;
            // the others keep a zero offset.
            if (parent.getChildAdapterPosition(view) != 0) {
                // With spacing 6, the items at positions 1, 2 and onward each sit 6 px below the
                // one before.
                outRect.top = spacing;
            }
        }
    }
}
