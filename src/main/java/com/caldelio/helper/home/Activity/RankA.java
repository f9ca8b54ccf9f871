/*
 * Shows the cached player's name, sign and icon above a grid of that player's rank entries, with a
 * footer view below it. onCreate loads the Player before initViews, because the grid's RankAdapter
 * takes player.Rank. Tapping an entry opens RankDetailA with its position.
 */
package com.caldelio.helper.home.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmarthelperConfig;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.common.util.DataCache;
import com.caldelio.helper.adapter.RankAdapter;
import com.caldelio.helper.view.GridViewWithHeaderAndFooter;

public class RankA extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,SmarthelperConfig {

    // components
    public TextView userName;
    public TextView userSign;
    public ImageView userImage;
    private GridViewWithHeaderAndFooter rankGrid;
    public Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        DataCache cache = DataCache.getInstance(this);
        // Uses the same cache key as NewHomeA: the Player's simple class name.
        player = (Player) cache.getObject(Player.class.getSimpleName());
        initViews();
        // Load data
        bindPlayerInfo();
    }
    /**
     * init views
     */
    private void initViews() {
        userName = (TextView) findViewById(io.rong.imkit.R.id.user_name);
        userSign = (TextView) findViewById(R.id.user_sign);
        userImage = (ImageView) findViewById(R.id.user_image);

        findViewById(R.id.iv_back).setOnClickListener(this);

        rankGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_rank);
        // Inflated with no parent, so its root gets no layout params from the grid.
        View view = LayoutInflater.from(this).inflate(R.layout.rank_footer_view, null);
        rankGrid.addFooterView(view);

        rankGrid.setAdapter(new RankAdapter(this, player.Rank));
        rankGrid.setOnItemClickListener(this);


    }

    /**
     * 绑定数据
     */
    private void bindPlayerInfo() {
        // refresh text data
        if (player != null) {
            userName.setText(player.Name);
            if (TextUtils.isEmpty(player.Sign)) {
                userSign.setText(R.string.home_sign);
            } else if(player.Sign.length() > 15) {
                userSign.setText(player.Sign.subSequence(0, 13) + "...");
            } else {
                userSign.setText(player.Sign);
            }
        }

        // refresh user icon
        loadUserIcon();
    }

    /**
     * 加载用户头像
     */
    private void loadUserIcon() {
        if (player != null && player.Icon != null) {
            String m = "http://resource.app-host.example/icon" + player.Icon;
            g_2.a(this).a(m).a(R.drawable.ic_user_photo).a(userImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                Analytics.getInstance().getMessage(this, null, "2018.1");
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from player.Rank.size() upward return early; with 6 entries, positions 6 and
        // up open nothing. The position parent.getCount() minus 3 is skipped as well.
        if (position >= player.Rank.size() || position == parent.getCount() - 3) {
            return;
        }
        Analytics.getInstance().getMessage(this, null, "2018.1.1");
        Intent intent = new Intent(this, RankDetailA.class);
        // Only the index is passed, not the rank entry itself.
        intent.putExtra("rank_position", position);
        startActivity(intent);
        // Uses the slide-in-from-bottom and fade-out animations instead of the default transition.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }
}
