package app.scorecard2;

import com.caldelio.Smarthelper.config.RequestProcessor;

/**
 * Contract for the score processor, which the presenter starts last.
 */
public interface ScoreView extends RequestProcessor {
    void start();

}
