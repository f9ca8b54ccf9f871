/*
 * Shows a full-screen, swipeable run of nine guide images with a dot indicator and a Next button,
 * then leaves either to the login screen or into the app. onCreate builds the indicator dots, then
 * the image pages, then the pager adapter, and only afterwards loads the stored player. Every way
 * out of the guide goes through enterApp. With no stored mobile or union id, enterApp opens login.
 * Otherwise it may send a background login whose callback chooses between a forced logout and
 * exitWithAnimation. exitWithAnimation either animates the window away or opens the home tab
 * screen.
 */
package com.caldelio.Smarthelper.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.play.PlayersCache;

import java.util.ArrayList;

import app.account.PlayerStore;
import app.account.SessionResumeGuard;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;
import app.util.AppUpdater;

public class WelcomeGuideA extends BaseActivity implements ViewPager.OnPageChangeListener {

    public ViewPager pager;
    public RadioGroup indicatorGroup;
    public ArrayList<View> pageViews = new ArrayList<>();
    public int bottomMargin = 0;
    /**
     * False from the start of a drag until the pager settles or goes idle. If the pager reaches
     * idle while this is still false, the drag ended with no settling phase.
     */
    public boolean notDragging = true;
    public GuidePagerAdapter pagerAdapter;
    /**
     * One page and one indicator dot are built for each entry, so adding a drawable here grows
     * both together. onPageSelected relies on the two counts matching.
     */
    public int guideImageIds[] = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
            R.drawable.guide4, R.drawable.guide5, R.drawable.guide6,
            R.drawable.guide7, R.drawable.guide8, R.drawable.guide9,
    };
    public RadioButton dontShowAgainButton;
    /**
     * Mirrors the check box state. While true, the Next button goes straight to enterApp instead
     * of advancing.
     */
    public boolean dontShowAgain = false;
    public SharedPreferences prefs;
    public TextView nextButton;
    public RelativeLayout.LayoutParams buttonLayoutParams;
    public Player player;
    /**
     * Built in setListener and passed to both login requests in enterApp.
     */
    public LoadingOverListener loginCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // cannot move below the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initView must run first because initGuideImages reads buttonLayoutParams and
        // indicatorGroup from it. setupPager then wraps the pageViews list that initGuideImages
        // fills.
        initView();
        initGuideImages();
        setupPager();
        setListener();

        // Assigned only here, after initView has attached the check box listener, which is why
        // that listener tests prefs for null.
        prefs = getSharedPreferences("login", MODE_PRIVATE);//SharedPreferences创建
        // The loaded player decides in enterApp between the login screen and a background login.
        player = PlayerStore.load(this);
        new AppUpdater(this).checkVersion(false);

    }

    public final void initGuideImages() {

        Point containerSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(containerSize);
        bottomMargin = (int) CommonUtils.scaleByDensity(50, this);
        // Puts the value from scaleByDensity(50) into the indicator group's own layout params as
        // bottom margin, then sets those params back on the group.
        buttonLayoutParams.bottomMargin = bottomMargin;
        indicatorGroup.setLayoutParams(buttonLayoutParams);
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundResource(guideImageIds[i]);
            pageViews.add(imageView);


            // Only the last page reacts to a tap, and the tap leaves the guide through enterApp.
            if (i == guideImageIds.length - 1) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterApp();
                    }
                });
            }
        }
    }

    /**
     * When the first coordinate of PlayersCache.indexPair is positive, the decor view shrinks to
     * zero, fades out and slides toward that point, and the activity finishes after 420 ms without
     * starting another screen. Otherwise it opens HomeTabActivity and finishes at once.
     */
    public final void exitWithAnimation() {
        //判断是否要跳转

        if (PlayersCache.indexPair.getFirst() > 0) {
            Window window = this.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setAttributes(wl);
            final View v = window.getDecorView();
            v.setBackgroundColor(0x00000000);

            final AnimatorSet set = new AnimatorSet();

            int starWH = CommonUtils.dpToPx(32);
            // Example: if dpToPx(32) gives 96 px, the view is 1080 px wide and the first
            // coordinate is 200, then x = 200 − (1080 − 96) / 2 = −292.
            float x = PlayersCache.indexPair.getFirst() - (v.getWidth() - starWH) / 2.0F;
            float y = PlayersCache.indexPair.getSecond() - (v.getHeight() - starWH) / 2.0F;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1, 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1, 0);

            ObjectAnimator translationX = ObjectAnimator.ofFloat(v, "translationX", 0, x);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(v, "translationY", 0, y);

            set.playTogether(
                    translationX,
                    translationY,
                    scaleX,
                    scaleY,
                    alpha);
            set.setDuration(420);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Finishing only when the animation ends keeps the shrinking window on screen
                    // for the full duration.
                    finish();
                }
            });
            set.start();
        } else {
            startActivity(new Intent(this, HomeTabActivity.class));
            finish();
        }
    }

    public final void openLogin() {
        Intent intent = new Intent(WelcomeGuideA.this, LoginMA.class);
        intent.putExtra("fromActivityKey", 200);
        startActivity(intent);
        finish();
    }

    public final void setupPager() {
        pagerAdapter = new GuidePagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Because && binds tighter than ||, login opens when there is no player, or when both Mobile
     * and UnionId are empty.
     */
    public final void enterApp() {
        if (null == player || TextUtils.isEmpty(player.Mobile) && TextUtils.isEmpty(player.UnionId)) {
            openLogin();
        } else {
            // A mobile login needs a network, a non-empty Mobile and a non-null Password, and it
            // wins over UnionId when both are present. With no network, or with a mobile but no
            // password and no union id, control falls through to exitWithAnimation.
            if (CommonUtils.isNetworkAvailable(this) && (!TextUtils.isEmpty(player.Mobile) && null != player.Password)) {
                // The request is asynchronous, so leaving the guide waits for loginCallback.
                ActionRegistry.getLoginAction().getMessage(this, loginCallback,
                        CommonUtils.resetDeviceId(this),
                        player.Mobile,
                        player.Password,
                        "");
            } else if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(player.UnionId)) {
                ActionRegistry.getWxLoginAction().getMessage(this, loginCallback,
                        player.UnionId,
                        "1",
                        CommonUtils.resetDeviceId(this));

            } else {
                exitWithAnimation();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public final void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicatorGroup = (RadioGroup) findViewById(R.id.indicatorGroup);
        dontShowAgainButton = (RadioButton) findViewById(R.id.dontShowAgain);
        nextButton = (TextView) findViewById(R.id.next);
        buttonLayoutParams = (RelativeLayout.LayoutParams) indicatorGroup.getLayoutParams();
        // The layout's own children are removed so the group holds exactly one dot per guide
        // image.
        indicatorGroup.removeAllViews();
        for (int i = 0; i < guideImageIds.length; i++) {
            RadioButton indicatorWidget = new RadioButton(this);
            RadioGroup.LayoutParams indicatorParams = new RadioGroup.LayoutParams(
                    CommonUtils.dpToPx(10), CommonUtils.dpToPx(10));
            // The first dot starts checked to match page 0. Every later dot gets a 6 dp gap on its
            // left.
            if (i == 0) {
                indicatorWidget.setChecked(true);
            } else {
                indicatorParams.leftMargin = CommonUtils.dpToPx(6);
            }
            indicatorWidget.setLayoutParams(indicatorParams);
            indicatorWidget.setBackground(getResources().getDrawable(R.drawable.guide_dot_indicator_new));
            // RadioGroup tracks its checked child by id, so each dot needs a distinct one for the
            // single selection that onPageSelected depends on.
            indicatorWidget.setId(View.generateViewId());
            // A transparent button drawable hides the standard radio circle, leaving the
            // background drawable as the visible dot.
            indicatorWidget.setButtonDrawable(android.R.color.transparent);
            indicatorGroup.addView(indicatorWidget);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = pager.getCurrentItem();
                // On the last page, or once the check box is set, Next leaves the guide instead of
                // advancing.
                if (i != pageViews.size() - 1 && !dontShowAgain) {

                    pager.setCurrentItem(i + 1);
                } else {
                    enterApp();
                }
            }
        });
        dontShowAgainButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                dontShowAgain = isChecked;//若点击“不再显示”按钮会执行这行代码
                if (prefs != null) {
                    // Both writes happen on every toggle. The guide key embeds the version code
                    // (version code 35 gives guide35), so the choice is stored per app version.
                    prefs.edit().putBoolean("updatebooleanKey", false).apply();
                    prefs.edit().putBoolean("guide" + String.valueOf(CommonUtils.getVersionCode(WelcomeGuideA.this)), dontShowAgain).apply();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // User data is cleared after the default back handling has finished the activity.
        SmartHelperApplication.getInstance().clearUserData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        pageViews = null;

        System.gc();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // The states are ViewPager's constants: 1 is dragging, 2 is settling and 0 is idle.
        switch (state) {

            case 1:

                notDragging = false;

                break;

            case 2:

                notDragging = true;

                break;

            case 0:

                int current_item = pager.getCurrentItem();
                int max_index = pageViews.size() - 1;
                // A drag that goes straight to idle with no settling phase, while on the last
                // page, is treated as a swipe beyond the end and leaves the guide.
                if (current_item == max_index && !notDragging) {
                    enterApp();
                }

                if (current_item == max_index) {
                    // The label changes only once scrolling stops: 知道了 on the last page and 下一步 on
                    // every other page.
                    nextButton.setText("知道了");
                } else {
                    nextButton.setText("下一步");
                }
                // Reset so the next idle state is not mistaken for a drag past the end.
                notDragging = true;

                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the dot at the same index unchecks the previous one through the RadioGroup.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
    }

    /**
     * Both login requests receive loginCallback, so this must run before enterApp can fire.
     * onCreate calls it before any user input can arrive.
     */
    public final void setListener() {
        loginCallback = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // A response that SessionResumeGuard rejects logs the user out. Any other response
                // object continues out of the guide.
                if (SessionResumeGuard.isRejectedResponse(obj)) {
                    SessionResumeGuard.forceLogout(WelcomeGuideA.this);
                } else {
                    exitWithAnimation();
                }
            }
        };
    }

}
