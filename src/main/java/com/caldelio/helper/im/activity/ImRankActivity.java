/*
 * Shows a ranking list: onCreate sets up a vertical RecyclerView with an ImRankAdapter and
 * immediately requests the ranking for the current player. The request shows a progress dialog,
 * passes a non-null RankList to the adapter, and closes the dialog in onFinish.
 */
package com.caldelio.helper.im.activity;

import app.friend.FriendApi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.adapter.ImRankAdapter;
import com.caldelio.helper.im.beans.ResultGetRankList;
import com.caldelio.helper.network.NetworkCallback;

public class ImRankActivity extends BaseA {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public ImRankAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_rank);
        ButterKnife.bind(this);

        title(R.string.im_rank_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter must exist before loadRankList runs, because its success callback writes
        // into it.
        adapter = new ImRankAdapter(this);
        recyclerView.setAdapter(adapter);

        loadRankList();
    }

    /**
     * A null result or RankList leaves the adapter unchanged, so the screen stays empty after the
     * first load.
     */
    public final void loadRankList() {
        showProgressDialog(getString(R.string.searchingFailed));

        FriendApi.getDefault().getRankList(new NetworkCallback<ResultGetRankList>() {
            @Override
            public void onSuccess(ResultGetRankList result) {
                if (result != null && result.RankList != null) {
                    adapter.setRankList(result.RankList);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id);
    }
}
