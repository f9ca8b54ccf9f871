/*
 * Full-screen guide screen that shows tutorial images chosen by the "type" intent extra. Types 1,
 * 3 and 5 show two images in sequence, type 2 shows a single image, and type 4 shows five pages in
 * a ViewPager with a close button. Leaving type 4 by the close button, the back key or swiping
 * past the end reports an event code picked by isRecord. The ViewPager, flag and isRecord are
 * package-visible because TeachPageChangeListener reads and writes them.
 */
package com.caldelio.Smarthelper.playball.drawer;

import app.util.ActionRegistry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;

/**
 * 打球教学引导页面
 */
public class PlayBallMTeachA extends Activity implements View.OnClickListener {

    private static final String TAG = PlayBallMTeachA.class.getSimpleName();
    private ImageView iv_playball_teach1;
    private ImageView iv_playball_teach2;
    /**
     * Read from the "type" extra with a default of 0; 0 and any unlisted value make no view
     * visible in initView.
     */
    private int type;//判断加载哪种类型的图片
    /**
     * Shared with TeachPageChangeListener, which sets it false while a drag is in progress and
     * true once scrolling settles or stops.
     */
    boolean flag = true;
    ViewPager vp_playball_teach;
    private ImageView iv_playball_close_teach;
    /**
     * Set only for type 4; type 2 reads the same extra just to pick its image and leaves this
     * field false.
     */
    boolean isRecord;// 决定上报哪组事件编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playball_teach);
        initView();


    }


    private void initView() {
        iv_playball_teach1 = (ImageView) findViewById(R.id.iv_playball_teach1);
        iv_playball_teach2 = (ImageView) findViewById(R.id.iv_playball_teach2);
        vp_playball_teach = (ViewPager) findViewById(R.id.vp_playball_teach);
        iv_playball_close_teach = (ImageView) findViewById(R.id.iv_playball_close_teach);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        switch (type) {
            case 0:

                break;
            case 1:
                showTwoGuide(R.drawable.guide_bg5, R.drawable.guide_bg4);
                break;
            case 2:
                iv_playball_teach1.setVisibility(View.VISIBLE);
                iv_playball_teach1.setOnClickListener(this);

                // A true extra shows guide_bg3 and a false extra shows guide_bg8, and a tap on
                // either finishes the screen.
                if (intent.getBooleanExtra("isRecord", false)) {
                    iv_playball_teach1.setImageResource(R.drawable.guide_bg3);

                } else {
                    iv_playball_teach1.setImageResource(R.drawable.guide_bg8);
                }
                break;
            case 3:
                showTwoGuide(R.drawable.guide_bg7, R.drawable.guide_bg6);
                break;
            case 4:
                //用viewpager显示全部引导图
                isRecord = intent.getBooleanExtra("isRecord", false);
                vp_playball_teach.setVisibility(View.VISIBLE);
                iv_playball_close_teach.setVisibility(View.VISIBLE);
                iv_playball_close_teach.setOnClickListener(this);
                // The order of this array is the page order, and the listener treats its last
                // index, 4, as the final page.
                int[] ids = new int[]{R.drawable.guide_bg5, R.drawable.guide_bg4, R.drawable.guide_bg3, R.drawable.guide_bg7, R.drawable.guide_bg6};
                vp_playball_teach.setAdapter(new PlayBallMTeachAdapter(ids, this));
                vp_playball_teach.addOnPageChangeListener(new TeachPageChangeListener(this, ids));
                break;
            case 5:
                showTwoGuide(R.drawable.guide_bg1, R.drawable.guide_bg2);
                break;

        }
    }


    /**
     * Only the first image starts out visible, and onClick swaps to the second; tapping the second
     * image finishes the activity.
     */
    private void showTwoGuide(int drawable1, int drawable2) {
        iv_playball_teach1.setVisibility(View.VISIBLE);
        iv_playball_teach2.setVisibility(View.GONE);
        iv_playball_teach1.setOnClickListener(this);
        iv_playball_teach2.setOnClickListener(this);
        iv_playball_teach1.setImageResource(drawable1);
        iv_playball_teach2.setImageResource(drawable2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_playball_teach1:
                // Type 2 has no second image, so tapping the only one closes the screen.
                if (type == 2) {
                    this.finish();
                } else {
                    iv_playball_teach1.setVisibility(View.GONE);
                    iv_playball_teach2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_playball_teach2:
                this.finish();
                break;

            case R.id.iv_playball_close_teach:
                // Reports the close code that matches isRecord and then finishes, the same path as
                // backing out or swiping past the last page.
                if (isRecord) {
                    ActionRegistry.getEventLogAction().getMessage(PlayBallMTeachA.this, null, "2012.5.1.8");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(PlayBallMTeachA.this, null, "2012.6.1.10");
                }
                this.finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs only for type 4; super.onKeyDown still handles the back key, so every type closes
        // without extra handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 4) {
            if (isRecord) {
                ActionRegistry.getEventLogAction().getMessage(PlayBallMTeachA.this, null, "2012.5.1.8");
            } else {
                ActionRegistry.getEventLogAction().getMessage(PlayBallMTeachA.this, null, "2012.6.1.10");
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
