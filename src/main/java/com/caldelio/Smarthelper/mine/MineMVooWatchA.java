/*
 * Shows a swipeable guide of six full-screen images with a row of dot indicators, and a button
 * that starts a request through the bind-code action for the cached player's Id and, on a result,
 * shows that result as the button's label. Touches go through a GestureDetector first: a single
 * tap below a height threshold opens a fixed web address with ACTION_VIEW. The navigated flag
 * blocks repeat launches until the screen resumes. onCreate must build the views before the
 * indicators, because initIndicators sizes its array from pageImageIds, and onPageSelected expects
 * every indicator to be a DotView.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.helper.config.BaseA;

import chart.DotView;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;
import app.util.GeoUtils2;

public class MineMVooWatchA extends BaseA implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {
    public ViewPager pager;
    public List<View> pageViews;
    public int[] pageImageIds;
    public Player player;
    public ViewGroup indicatorLayout;
    public ImageView[] indicators;
    public Button watchButton;
    public LoadingDialog loadingDialog;
    public GestureDetector gestureDetector;
    /**
     * Set when a tap launches the browser and cleared in onResume, so a tap starts at most one
     * launch per visit to this screen.
     */
    public boolean navigated;
    /**
     * Y coordinate in pixels, set by initView; taps whose getY() is greater than this, that is
     * lower on the screen, start navigation.
     */
    public float tapLimitY = 0;
    /**
     * Subtracted from the screen height when initView computes tapLimitY; onCreate stores the
     * status bar height here.
     */
    public int topOffset = 0;
    public final float minDotSize = 6.5f;
    public final float maxDotSize = 16.5f;

    public static Button getWatchButton(MineMVooWatchA activity) {
        return activity.watchButton;
    }

    public static LoadingDialog getLoadingDialog(MineMVooWatchA activity) {
        return activity.loadingDialog;
    }

    /**
     * When the detector reports the event as handled, for instance when onSingleTapUp has just
     * started navigation, the event is swallowed: false is returned and super is skipped, so the
     * pager and button never see that tap. Other events go through the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev))
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("deprecation")
    public final void initView() {
        watchButton = (Button) findViewById(R.id.watch_btn);
        watchButton.setOnClickListener(this);

        indicatorLayout = (ViewGroup) findViewById(R.id.mineWathW_viewGroup_indicator);

        // 实例化ViewPager
        pager = (ViewPager) findViewById(R.id.mineWathW_viewpager);
        // 实例化图片资源
        pageViews = new ArrayList<View>();

        // Page i shows pageImageIds[i], and initIndicators creates one dot per entry, so adding or
        // removing an image also changes the dot count.
        pageImageIds = new int[]{R.drawable.guide_watch_top, R.drawable.guide_watch_1,
                R.drawable.guide_watch_2, R.drawable.guide_watch_3, R.drawable.guide_watch_4,
                R.drawable.guide_watch_bottom};

        // 将图片装载到数组中
        for (int i = 0; i < pageImageIds.length; i++) {
            // 创建一个ImageView对象
            ImageView imageView = new ImageView(this);
            // Set as a background, so the drawable is stretched to fill each page.
            imageView.setBackgroundResource(pageImageIds[i]);
            // 把ImageView添加到数组中
            pageViews.add(imageView);
        }
        // 设置数据
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        // 设置监听
        pager.setOnPageChangeListener(this);

        // 点击位置低于此高度时打开手表介绍页
        this.tapLimitY = GeoUtils2.getScreenHeight(this) - topOffset;
        // The threshold is 0.3939394 of the remaining height: with a 1920-pixel screen and
        // topOffset 0 this gives about 756.4, so taps below y≈756 open the page.
        this.tapLimitY *= 0.3939394f;
    }

    /**
     * Creates the dialog on first use and reuses it on later clicks; showCancelable(false) is
     * called every time.
     */
    public final void loadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getResources().getString(R.string.send));
        }
        loadingDialog.showCancelable(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The listener is removed before the request, so further taps cannot start a second
        // request while one is pending.
        if (view.getId() == R.id.watch_btn) {
            watchButton.setOnClickListener(null);
            loadDialog();
            ActionRegistry.getBindCodeAction().getMessage(this, new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    // A non-null result becomes the button text and the listener stays removed, so
                    // the button stops reacting; null restores the listener so the user can try
                    // again.
                    loadingDialog.dismiss();
                    if (object != null) {
                        watchButton.setText((CharSequence) object);
                    } else {
                        watchButton.setOnClickListener(MineMVooWatchA.this);
                    }
                }
            }, player.Id);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_mvoowatch_watch);
        // Read from the cache under the key "Player" (the class's simple name); onClick reads
        // player.Id, so an entry must exist by the time the button is tapped.
        player = (Player) VooCache.get(this).getAsObject(Player.class.getSimpleName());
        this.initView();
        this.initIndicators();
        this.gestureDetector = new GestureDetector(this, this);
        this.topOffset = GeoUtils2.getStatusBarHeight(this);
        this.title(R.string.watch_assisant);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights only the dot at the selected position and sets every other dot inactive; the
     * casts rely on initIndicators having filled the array with DotView instances.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (position == i) {
                ((DotView) indicators[i]).setActiveColor();
            } else {
                ((DotView) indicators[i]).setInactiveColor();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag lets a tap navigate again after the user returns from the browser.
        this.navigated = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps after a launch are ignored until onResume resets the flag.
        if (this.navigated) {
            return false;
        }

        // Returning true here makes dispatchTouchEvent swallow the tap.
        if (e.getY() > this.tapLimitY) {
            this.navigated = true;
            Uri uri = Uri.parse("http://m.appmaker.example/watch/index.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds the detector with events that no child consumed; if the detector handles one,
        // processing ends here.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Adapter over a fixed list of pre-built views; each page's key object is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        public List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the page's view, so a later instantiateItem can add the same instance again
         * without it still having a parent.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The same view is returned as the key that isViewFromObject later matches.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

    }

    /**
     * One dot per guide image, all sharing one 10x10-pixel LayoutParams with 15-pixel left and
     * right margins; dot 0 starts active to match the pager's first page before any onPageSelected
     * call.
     */
    public final void initIndicators() {
        indicators = new ImageView[pageImageIds.length];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
        params.setMargins(15, 0, 15, 0);
        for (int i = 0; i < indicators.length; i++) {
            DotView iv = new DotView(this);
            iv.setLayoutParams(params);

            indicators[i] = iv;

            if (i == 0) {
                iv.setActiveColor();
            } else {
                iv.setInactiveColor();
            }

            indicatorLayout.addView(iv);
        }
    }
}
