/*
 * Scroll-state listener for the type-4 guide pager that reports page switches and closes the guide
 * when the user drags beyond the last page. It works through the shared flag on PlayBallMTeachA: a
 * drag clears the flag, and settling or coming to rest sets it again.
 */
package com.caldelio.Smarthelper.playball.drawer;

import app.util.ActionRegistry;

import android.support.v4.view.ViewPager;


/**
 * viewPager监听器设置
 */
class TeachPageChangeListener implements ViewPager.OnPageChangeListener {
    final PlayBallMTeachA activity;
    final int[] ids;

    TeachPageChangeListener(PlayBallMTeachA activity, int[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // The states are the ViewPager scroll states: 0 idle, 1 dragging, 2 settling.
        switch (state) {
            case 0:
                // 停止
                if (activity.vp_playball_teach.getCurrentItem() == ids.length - 1) {
                    if (!activity.flag) {
                        if (activity.isRecord) {
                            ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.1.8");
                        } else {
                            ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.6.1.10");
                        }
                        activity.finish();
                    }
                }
                activity.flag = true;
                break;

            case 1:
                // 拖拽
                activity.flag = false;
                break;

            // Logs the page-switch code each time the pager settles and sets the flag, so simply
            // landing on the last page after a swipe does not close the guide.
            case 2:
                // 切换
                if (activity.isRecord) {
                    ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.1.7");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.6.1.9");
                }
                activity.flag = true;
                break;
        }
    }
}
