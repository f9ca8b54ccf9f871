package com.caldelio.helper.match.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * Player with its own layout. It overrides how the base class handles start-button state and
 * clicks.
 */
public class MyVideoPlayer extends JZVideoPlayerStandard {
    public boolean firstClickDone;

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a static setting, so it applies to every JZVideoPlayer in the process, not just
        // this instance.
        JZVideoPlayer.setVideoImageDisplayType(1);
    }

    @Override
    public int getLayoutId() {
        return 2131493328;
    }

    /**
     * Y and Q are overridden as empty methods, so the base behaviour does not run.
     */
    @Override
    public void Y(int model) {
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        // f3 is hidden after super.setUp, so this visibility is the last one applied.
        f3.setVisibility(GONE);
    }

    @Override
    public void S() {
        super.S();
        if (b == 2) {
            JZVideoPlayer.i(getContext());
        }
    }

    // Updates the start button image according to the player state
    @Override
    public void o0() {
        // For states other than 3, 7 and 6, e keeps its current visibility and only its image
        // changes.
        if (a == 3) {
            e.setVisibility(VISIBLE);
            e.setImageResource(2131231626);
            i3.setVisibility(INVISIBLE);
        } else if (a == 7) {
            e.setVisibility(INVISIBLE);
            i3.setVisibility(INVISIBLE);
        } else if (a == 6) {
            e.setVisibility(VISIBLE);
            e.setImageResource(2131231704);
            i3.setVisibility(VISIBLE);
        } else {
            e.setImageResource(2131231627);
            i3.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void Q() {
    }

    // The first call is skipped, later calls go to the default behaviour
    @Override
    public void z() {
        // firstClickDone is per instance and never reset, so only one call per player is
        // swallowed.
        if (firstClickDone) {
            super.z();
        } else {
            firstClickDone = true;
        }
    }
}
