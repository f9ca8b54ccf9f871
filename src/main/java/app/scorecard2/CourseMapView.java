/*
 * Contract for a map view that sends requests, can take a centre point and can be redrawn.
 */
package app.scorecard2;

import android.graphics.Point;

import com.caldelio.Smarthelper.config.RequestSender;

public interface CourseMapView extends RequestSender {
    void setCenter(Point center);

    void refresh();
}
