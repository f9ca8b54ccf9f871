/*
 * Reads the cached Player through PlayerStore, fills a header-and-footer grid with its rank list,
 * then asks DataRequester for fresh data and rebuilds the grid when the callback returns. onCreate
 * must set cache and player before initView, because initView builds the first adapter from player
 * and starts loadRankData, whose callback reads the cache again. The name, signature, icon and
 * grade logo are set in onCreate and again after each successful load. The grade comes from a
 * cached ResultLoadMainPage. A tapped cell opens RankDetailA with its position, and canClick
 * blocks repeat launches until onResume.
 */
package com.caldelio.helper.module.me.rank;

import com.caldelio.helper.config.AppConfig;
import request.DataRequester;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.PlayerStore;
import app.adapter.RankAdapter;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import com.bumptech.glide.Glide;

/**
 * Shows the current player's ranks in a grid, built from the shared
 * com.caldelio.Smarthelper.beans.Rank list, and opens RankDetailA for a tapped entry.
 */
public class RankA extends AppCompatActivity implements ApiParamKeys, View.OnClickListener, AdapterView.OnItemClickListener {

    public ImageView iconIv;
    public GridViewWithHeaderAndFooter rankGrid;
    public TextView nameTv;
    public TextView signTv;
    public RankAdapter rankAdapter;
    public ImageView gradeIv;
    public VooCache cache;

    /**
     * Set to false once a detail screen is started and back to true in onResume, so extra taps
     * during the transition are ignored.
     */
    public boolean canClick = true;
    public LoadingDialog loadingDialog;

    /**
     * Needs player already loaded; with no cached ranks the grid gets no adapter until the request
     * below answers.
     */
    public final void initView() {
        nameTv = (TextView) findViewById(R.id.tv_rank_name);
        signTv = (TextView) findViewById(R.id.tv_rank_signature);
        iconIv = (ImageView) findViewById(R.id.civ_rank_user_icon);
        gradeIv =  (ImageView) findViewById(R.id.iv_rank_user_grade);

        findViewById(R.id.iv_rank_back).setOnClickListener(this);
        rankGrid = findViewById(R.id.gv_rank);
        View view = LayoutInflater.from(this).inflate(R.layout.header_rank_grid, null);
        rankGrid.addHeaderView(view);
        if (player != null && player.Rank != null) {
            rankAdapter = new RankAdapter(this, player.Rank);
            rankGrid.setAdapter(rankAdapter);
        }
        // The refresh runs even when the cached player had no ranks; it returns at once only when
        // player is null.
        loadRankData();
        rankGrid.setOnItemClickListener(this);
    }

    /**
     * The dialog is built once and reused; it is shown before the request and dismissed in the
     * callback whatever the response type.
     */
    public final void loadRankData() {
        if (player == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingDialog.show();

        // The device id, idKeys from ApiParamKeys and player.Id are the request arguments.
        String deviceId = CommonUtils.resetDeviceId(this);
        new DataRequester().request(RankA.this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object returnResponse) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Only a Player response counts as success, yet the grid is rebuilt from the
                // cache, not from returnResponse; anything else, null included, empties the grid.
                if (returnResponse instanceof Player) {
                    // 重新从 VooCache 读取最新 player
                    player = PlayerStore.loadFrom(cache);
                    // If the reload yields null, player becomes null here and updateUserInfo
                    // leaves the text and icon unchanged.
                    if (player != null && player.Rank != null) {
                        Log.d("RankA", "Rank data loaded, size=" + player.Rank.size());
                        rankAdapter = new RankAdapter(RankA.this, player.Rank);
                        rankGrid.setAdapter(rankAdapter);
                    } else {
                        Log.e("RankA", "Rank data still null after API call");
                        // 防止空指针，给一个空的 adapter
                        rankGrid.setAdapter(new RankAdapter(RankA.this, null));
                    }
                    updateUserInfo();

                    // The key is the class simple name plus the player id, e.g. id 42 gives
                    // "ResultLoadMainPage42"; with no player the suffix is empty.
                    ResultLoadMainPage mainPageData = (ResultLoadMainPage) cache.getAsObject(
                            ResultLoadMainPage.class.getSimpleName() + (player != null ? player.Id : ""));
                    if (mainPageData != null) {
                        CommonUtils.setLogoByIndex(gradeIv, mainPageData.UserGrade);
                    }
                } else {
                    Log.e("RankA", "loadRankData failed, returnResponse is not Player");
                    rankGrid.setAdapter(new RankAdapter(RankA.this, null));
                }
            }
        }, idKeys, deviceId, player.Id);
    }

    /**
     * Shared by both views and the click handler, and replaced after each successful load.
     */
    public Player player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // Must be set before initView, since the request callback reads it.
        cache = VooCache.get(this);
        player = PlayerStore.loadFrom(cache);
        initView();

        updateUserInfo();

        //等级
        if (player != null) {
            ResultLoadMainPage mainPageData = (ResultLoadMainPage) cache.getAsObject(
                    ResultLoadMainPage.class.getSimpleName() + player.Id);
            if (mainPageData != null) {
                CommonUtils.setLogoByIndex(gradeIv, mainPageData.UserGrade);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        canClick = true;
    }

    /**
     * The signature keeps 15 characters or fewer whole; a longer one, e.g. 20 characters, shows
     * its first 13 plus "...". Null or empty shows the default string.
     */
    public final void updateUserInfo() {
        if (player != null) {
            nameTv.setText(player.Name);
            if (TextUtils.isEmpty(player.Sign)) {
                signTv.setText(R.string.default_player_sign);
            } else if (player.Sign.length() > 15) {
                signTv.setText(player.Sign.subSequence(0, 13) + "...");
            } else {
                signTv.setText(player.Sign);
            }
        }
        loadIcon();
    }

    public final void loadIcon() {
        if (player != null && player.Icon != null) {
            // URL is the AppConfig image base (with the given default) plus "icon" plus
            // player.Icon; the default head shows while loading.
            Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + player.Icon).placeholder(R.drawable.ic_default_head).into(iconIv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rank_back:
                ActionRegistry.getEventLogAction().getMessage(RankA.this, null, "2018.1");
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (!canClick) {
            return;
        }
        if (player == null || player.Rank == null) {
            return;
        }
        // Positions past the end of the rank list are ignored, as is the position three below the
        // adapter count, e.g. 9 when the count is 12.
        if (position >= player.Rank.size() || position == parent.getCount() - 3) {
            return;
        }
        ActionRegistry.getEventLogAction().getMessage(RankA.this, null, "2018.1.1");
        Intent detailIntent = new Intent(this, RankDetailA.class);
        // RankDetailA indexes player.Rank with this value, so it must be a valid index into the
        // same cached list.
        detailIntent.putExtra("rank_position", position);
        // On Lollipop and later the item icon is a shared element named "share_rank"; earlier
        // versions get the rise-up animation, which RankDetailA.finish reverses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    view.findViewById(R.id.iv_rank_item_icon), "share_rank");
            startActivity(detailIntent, options.toBundle());
        } else {
            startActivity(detailIntent);
            overridePendingTransition(R.anim.activity_rise_up_start, R.anim.activity_rise_up_end);
        }
        // Set after starting, so later taps are dropped until this activity resumes.
        canClick = false;
    }
}
