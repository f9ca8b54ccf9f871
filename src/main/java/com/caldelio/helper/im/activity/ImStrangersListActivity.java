/*
 * Shows a list of friend entries for the current player, first from a per-player cache and then
 * from the network. onCreate builds the adapter, fills it from the cache if an entry exists, and
 * starts the request. A successful response replaces the shared friends field, rewrites the cache
 * and refreshes the adapter. Tapping the search area logs an event and opens the stranger search
 * screen.
 */
package com.caldelio.helper.im.activity;

import app.friend.FriendApi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.activity.stranger.ImSearchStrangerActivity;
import com.caldelio.helper.im.adapter.ImStrangersAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetMyFriends;
import com.caldelio.helper.network.NetworkCallback;

import java.io.Serializable;
import java.util.List;

import app.util.ActionRegistry;

public class ImStrangersListActivity extends BaseA {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public ImStrangersAdapter adapter;
    /**
     * Shared by the cache load and the network response; whichever ran last decides what the
     * adapter shows.
     */
    public List<Friend> friends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_strangers_list);
        ButterKnife.bind(this);

        title(R.string.im_my_realtion_notchat);

        adapter = new ImStrangersAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The cached list is shown before the request is sent, so earlier results appear at once
        // and are replaced when the response arrives.
        loadCachedFriends();
        loadMyFriends();
    }

    public final void loadMyFriends() {
        FriendApi.getDefault().getMyFriends(new NetworkCallback<ResultGetMyFriends>() {
            @Override
            public void onSuccess(ResultGetMyFriends result) {
                friends = result.FriendList;
                if (friends != null) {
                    cacheAndShowFriends();
                }
            }
        }, mPlayer.Id, "0");
    }

    public final void cacheAndShowFriends() {
        // The key ends in the player id, so each player reads back only their own list.
        mVooCache.put("StrangersListKey" + mPlayer.Id, (Serializable) friends);
        adapter.setStrangers(friends);
    }

    public final void loadCachedFriends() {
        @SuppressWarnings("unchecked")
        List<Friend> cachedFriends = (List<Friend>) mVooCache.getAsObject("StrangersListKey" + mPlayer.Id);
        friends = cachedFriends;
        if (friends != null) {
            adapter.setStrangers(friends);
        }
    }

    @OnClick(R.id.search_layout)
    public void onViewClicked() {
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.03.01");
        startActivity(new Intent(this, ImSearchStrangerActivity.class));
    }
}
