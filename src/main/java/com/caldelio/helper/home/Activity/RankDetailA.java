/*
 * Shows the detail of one rank entry from the cached player. onCreate reads the list index from
 * the "rank_position" intent extra and loads the Player from DataCache under its simple class
 * name. It then calls initViews and bindRank. The rank's Name is turned into string and drawable
 * resource names at runtime, so every Name must have matching resources. Sharing hides both
 * buttons, captures the screen to "rank.jpg", shows the buttons again and hands that file to
 * ShareUtil.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.beans.Rank;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.common.util.DataCache;
import com.caldelio.common.util.ShareUtil;

/**
 * 详细排名页面
 */
public class RankDetailA extends AppCompatActivity implements View.OnClickListener {

    public DataCache dataStore;
    public Player player;
    private View cancelButton, shareButton;
    private ImageView rankImage;
    private TextView nameText, dateText, descText;
    /**
     * Index into player.Rank; it is -1 when the launching intent carries no "rank_position" extra.
     */
    private int rankPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_detail);

        // The value is used directly as a list index in bindRank, so the caller must pass a valid
        // position in player.Rank.
        rankPosition = getIntent().getIntExtra("rank_position", -1);

        dataStore = DataCache.getInstance(RankDetailA.this);
        player = (Player) dataStore.getObject(Player.class.getSimpleName());

        // initViews must run first, because bindRank writes into the view fields it assigns.
        initViews();
        bindRank();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(RankDetailA.this);

        shareButton = findViewById(R.id.iv_share);
        shareButton.setOnClickListener(RankDetailA.this);

        rankImage = (ImageView) findViewById(R.id.iv_rank_detail);
        nameText = (TextView) findViewById(R.id.tv_name);
        dateText = (TextView) findViewById(R.id.tv_date);
        descText = (TextView) findViewById(R.id.tv_desc);
    }

    private void bindRank() {
        // Only State == 1 counts as obtained. That one test decides the share button's visibility,
        // whether the date is shown and which image variant is used.
        Rank rankObject = player.Rank.get(rankPosition);
        // 已取得的排名才显示分享按钮
        shareButton.setVisibility(rankObject.State == 1 ? View.VISIBLE : View.INVISIBLE);
        // 名称
        nameText.setText(getStringResource(rankObject.Name + "Name"));
        // 获得日期
        dateText.setText(rankObject.State == 1 ? rankObject.Date : "");
        // 描述
        descText.setText(getStringResource(rankObject.Name));
        // 图片
        int imageRes = getDrawableResource((rankObject.State == 1) ? ("ic_rank_" + rankObject.Name.toLowerCase() + "_get") : ("ic_rank_" + rankObject.Name.toLowerCase()));
        // For a Name of "Par", an obtained rank uses drawable "ic_rank_par_get" and any other rank
        // uses "ic_rank_par". getIdentifier returns 0 when no drawable has that name.
        rankImage.setImageResource(imageRes);
    }

    @Override
    public void onClick(View v) {
        // Each button first logs its analytics event and then acts.
        switch (v.getId()) {
            case R.id.iv_cancel:
                Analytics.getInstance().getMessage(RankDetailA.this, null, "2018.1.3");
                finish();
                break;
            case R.id.iv_share:
                Analytics.getInstance().getMessage(RankDetailA.this, null, "2018.1.2");
                share();
                break;
        }
    }

    private void share() {
        // Both buttons are hidden only for the duration of the capture call and are shown again
        // right after it.
        cancelButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        ShareUtil.capture(RankDetailA.this, "rank.jpg");
        cancelButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        // The image name matches the file that capture wrote just above. Title, text and URL are
        // left empty.
        ShareUtil.getInstance().setContent(RankDetailA.this, "", "", "", null, "rank.jpg");
        ShareUtil.getInstance().setUrl("");
        ShareUtil.getInstance().share(RankDetailA.this);
    }

    @Override
    public void finish() {
        // The exit animation is applied on every finish, including the one from the cancel button.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    private String getStringResource(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) throws
        // Resources.NotFoundException, so each rank's string resources must exist.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    public int getDrawableResource(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

}
