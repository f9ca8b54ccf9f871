/*
 * Connects three views through one presenter. registerHandlers casts the given processor, receiver
 * and sender to ScoreView, ShotTrackView and CourseMapView, registers itself as each one's
 * callback, and then starts them. Results come back through onResult and are routed to a view by
 * their code. The view fields stay null until registerHandlers runs, so onResult and onRefresh
 * depend on it running first.
 */
package app.scorecard2;

import android.app.Activity;
import android.content.Context;

import com.caldelio.Smarthelper.config.HandlerRegistrar;
import com.caldelio.Smarthelper.config.RequestProcessor;
import com.caldelio.Smarthelper.config.RequestSender;
import com.caldelio.Smarthelper.config.ResponseReceiver;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.common.utils.CommonUtils;

public class ScorePresenter implements HandlerRegistrar, ResultCallback {
    public Context context;
    public Object[] arguments;
    public Object[] extraArguments;

    public ScoreView scoreView;
    public ShotTrackView trackView;
    public CourseMapView mapView;

    public ScorePresenter(Context context, Object[] arguments, Object[] extraArguments) {
        this.context = context;
        this.arguments = arguments;
        this.extraArguments = extraArguments;
    }

    @Override
    public void onResult(int code, Object[] arguments) {
        // Only codes 0 and 3 are routed; any other code is ignored.
        switch (code) {
            case 0:
                scoreView.process(context, arguments);
                break;
            case 3:
                mapView.sendWithContext(context, arguments);
                break;
        }
    }

    @Override
    public void registerHandlers(ResponseReceiver receiver, RequestSender sender, RequestProcessor processor) {
        // Each cast throws ClassCastException if the object passed in does not implement the
        // expected view interface.
        scoreView = (ScoreView) processor;
        trackView = (ShotTrackView) receiver;
        mapView = (CourseMapView) sender;

        scoreView.setCallback(this);
        trackView.setCallback(this);
        mapView.setCallback(this);

        // The context must be an Activity, or this cast throws.
        mapView.setCenter(CommonUtils.getUsableSize((Activity) context));

        // Callbacks are all set before these calls, so a result that arrives at once still finds
        // every field assigned.
        mapView.send(arguments);
        trackView.receive(extraArguments);
        scoreView.start();
    }

    public void onRefresh() {
        mapView.refresh();
    }
}
