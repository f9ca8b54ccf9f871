package app.scorecard2;

import com.caldelio.Smarthelper.config.ResponseReceiver;

/**
 * Lets the presenter accept a ResponseReceiver as its track view.
 */
public interface ShotTrackView extends ResponseReceiver {
}
