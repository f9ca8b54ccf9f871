/*
 * Shows one rank from the cached player's list, chosen by the "rank_position" extra, with a
 * downward fling to close and a screenshot-based share. onCreate reads the extra and the player
 * before initView and bindRank, because bindRank needs both the views and player.Rank. Rank names,
 * titles and icons are looked up at runtime from string and drawable resources whose names are
 * built from rank.Name. The share button is visible only for ranks with State 1.
 */
package com.caldelio.helper.module.me.rank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.PlayerStore;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.beans.Rank;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;

public class RankDetailA extends AppCompatActivity implements View.OnClickListener {

    public View shareView;
    public TextView nameTv;
    public TextView dateTv;
    public TextView titleTv;
    public ImageView rankIcon;
    public GestureDetector detector;
    public View closeView;
    /**
     * -1 when the intent carries no "rank_position" extra.
     */
    public int position;
    public Player player;
    public VooCache cache;

    @Override
    public void finish() {
        super.finish();
        // Placed in finish so the close button, the back key and the fling all leave with the
        // rise-down animation.
        overridePendingTransition(R.anim.activity_rise_down_start, R.anim.activity_rise_down_end);
    }

    public final void initView() {
        closeView = findViewById(R.id.iv_rank_detail_back);
        closeView.setOnClickListener(this);

        shareView = findViewById(R.id.iv_rank_detail_share);
        shareView.setOnClickListener(this);
        rankIcon = findViewById(R.id.iv_rank_detail_icon);
        nameTv = findViewById(R.id.tv_rank_detail_name);
        dateTv = findViewById(R.id.tv_rank_detail_date);
        titleTv = findViewById(R.id.tv_rank_detail_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rank_detail_share:
                ActionRegistry.getEventLogAction().getMessage(RankDetailA.this, null, "2018.1.2");
                share();
                break;
            case R.id.iv_rank_detail_back:
                ActionRegistry.getEventLogAction().getMessage(RankDetailA.this, null, "2018.1.3");
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_detail);
        position = getIntent().getIntExtra("rank_position", -1);
        cache = VooCache.get(this);
        player = PlayerStore.loadFrom(cache);
        initView();
        bindRank();
        setupGestures();
    }

    // 下滑返回操作
    public final void setupGestures() {
        detector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // Flings under 100 vertical velocity are consumed and do nothing. A drag
                        // more than 200 px downward closes, e.g. rawY 300 to 560 gives 260. More
                        // than 200 px upward is consumed; anything else goes to the default.
                        if (Math.abs(velocityY) < 100f) {
                            return true;
                        } else if (e2.getRawY() - e1.getRawY() > 200f) {
                            finish();
                            return true;
                        } else if (e1.getRawY() - e2.getRawY() > 200f) {
                            return true;
                        } else {
                            return super.onFling(e1, e2, velocityX,
                                    velocityY);
                        }
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The activity receives only touches that no child view handled, so the fling works on
        // areas that do not consume touches.
        detector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    // 截图后分享，截图时隐藏按钮
    public final void share() {
        // The share path below must match the directory and name given to saveScreenshot:
        // parentDir + "/rank.jpg".
        shareView.setVisibility(View.INVISIBLE);
        closeView.setVisibility(View.INVISIBLE);
        String parentDir = ImageFileUtils.getImagesDir();
        CommonUtils.saveScreenshot(RankDetailA.this,parentDir,"rank.jpg");
        closeView.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        // The ShareUtils instance is cleared, then given empty text fields and only the image path
        // before it is shown.
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf("", "", "", null);
        ShareUtils.newInstance().setShareImagePath(parentDir+"/rank.jpg");
        ShareUtils.newInstance().show(RankDetailA.this);
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public int getDrawableId(String idString) {
        return getResources().getIdentifier(idString, "drawable", getPackageName());
    }

    public final String getStringByName(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        // When no string has that name, id is 0 and getString throws Resources.NotFoundException.
        return getString(id);
    }

    // 奖章展示
    public final void bindRank() {
        // position must be a valid index into player.Rank. For Name "Star", the strings used are
        // "StarName" and "Star", and the drawable is "ic_rank_star_get" when State is 1, else
        // "ic_rank_star".
        Rank rank = player.Rank.get(position);
        shareView.setVisibility(rank.State == 1 ? View.VISIBLE : View.INVISIBLE);
        nameTv.setText(getStringByName(rank.Name+"Name"));
        // An earned rank shows its date; any other shows progress, e.g. "( 3 / 10 )".
        dateTv.setText(rank.State == 1 ? rank.Date : "( " + rank.Num + " / " + rank.Target + " )");
        titleTv.setText(getStringByName(rank.Name));
        rankIcon.setImageResource(rank.State == 1 ? getDrawableId("ic_rank_" + rank.Name.toLowerCase() + "_get")
                : getDrawableId("ic_rank_" + rank.Name.toLowerCase()));
    }
}
