/*
 * Shows a friend's score cards. onCreate reads the Friend passed in the intent, hands its FriendId
 * to the list adapter and calls loadCards, which requests the cards for the current player and
 * that friend and fills the adapter with the reply.
 */
package com.caldelio.helper.im.activity.scorecard;

import app.friend.FriendApi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.adapter.CardListAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetScoreCardList;
import com.caldelio.helper.network.NetworkCallback;

/**
 * A friend's score cards (the "im_friend" extra), newest first, from friend/getScoreCardList.
 */
public class CardListActivity extends BaseA {

    public Friend selectedFriend;
    public CardListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_card_list);
        title(R.string.im_detail_cards);

        // Both the adapter and loadCards read this friend's FriendId.
        selectedFriend = (Friend) getIntent().getSerializableExtra("im_friend");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardListAdapter(this, selectedFriend.FriendId);
        recyclerView.setAdapter(adapter);

        loadCards();
    }

    public final void loadCards() {
        showProgressDialog(R.string.app_requesting);
        FriendApi.getDefault().getScoreCardList(new NetworkCallback<ResultGetScoreCardList>() {
            @Override
            public void onSuccess(ResultGetScoreCardList result) {
                // A reply without a Scores list leaves the adapter as it was.
                if (result != null && result.Scores != null) {
                    adapter.setItems(result.Scores);
                }
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog that loadCards opened at its start.
                dismissProgressDialog();
            }
        }, mPlayer.Id, selectedFriend.FriendId);
    }
}
