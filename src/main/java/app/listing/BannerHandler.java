/*
 * Moves a ViewPager forward one page every 5 seconds using delayed what=1 messages on this
 * Handler. startAutoScroll adds a page listener that keeps currentPage in step with the pager. The
 * listener pauses ticking while the user drags and restarts the countdown when scrolling goes
 * idle. Each tick moves one page and schedules the next. Ticking stops once the activity is gone
 * or finishing.
 */
package app.listing;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.caldelio.common.utils.Logger;

import java.lang.ref.WeakReference;

public class BannerHandler extends Handler {

    /**
     * Held weakly so pending delayed messages do not keep the activity alive. Ticks stop once it
     * is finishing or collected.
     */
    public WeakReference<? extends Activity> activityRef;
    public int currentPage = 0;
    public ViewPager viewPager;

    public BannerHandler(WeakReference<? extends Activity> activityRef, ViewPager viewPager) {
        super();
        this.activityRef = activityRef;
        this.viewPager = viewPager;
    }

    public void startAutoScroll() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // handleMessage has no case for what=2. Its removeMessages(1) still
                        // cancels the pending tick, so the pager stays still while being dragged.
                        sendEmptyMessage(2);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        sendEmptyMessageDelayed(1, 5000);
                        break;
                }

            }
        });
        sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Seeds currentPage so the first tick moves the pager to curr + 1.
     */
    public void startAutoScrollFrom(int curr) {
        currentPage = curr;
        startAutoScroll();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            removeMessages(1);
            return;
        }
        // Every incoming message clears pending ticks first. A tick scheduled by case 1 and
        // another from the IDLE callback therefore merge, leaving at most one pending tick.
        if (hasMessages(1)) {
            removeMessages(1);
        }
        switch (msg.what) {
            case 1:
                // currentPage only increases here. For example, a tick at page 3 moves the pager
                // to 4.
                currentPage++;
                viewPager.setCurrentItem(currentPage);
                Logger.errorLong("ImageHandler", currentPage + "");
                sendEmptyMessageDelayed(1, 5000);
                break;
        }
    }
}
