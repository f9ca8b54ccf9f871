package com.caldelio.helper.match.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import com.caldelio.Smarthelper.R;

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
        return R.layout.item_my_video_player;
    }

    /**
     * changeStartButtonSize and showWifiDialog are overridden as empty methods, so the base behaviour does not run.
     */
    @Override
    public void changeStartButtonSize(int model) {
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        // batteryTimeLayout is hidden after super.setUp, so this visibility is the last one applied.
        batteryTimeLayout.setVisibility(GONE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (currentScreen == 2) {
            JZVideoPlayer.hideSupportActionBar(getContext());
        }
    }

    // Updates the start button image according to the player state
    @Override
    public void updateStartImage() {
        // For states other than 3, 7 and 6, startButton keeps its current visibility and only its image
        // changes.
        if (currentState == 3) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_video_pause);
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == 7) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == 6) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_replay_selector);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.ic_video_play);
            replayTextView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showWifiDialog() {
    }

    // The first call is skipped, later calls go to the default behaviour
    @Override
    public void onClickUiToggle() {
        // firstClickDone is per instance and never reset, so only one call per player is
        // swallowed.
        if (firstClickDone) {
            super.onClickUiToggle();
        } else {
            firstClickDone = true;
        }
    }
}
