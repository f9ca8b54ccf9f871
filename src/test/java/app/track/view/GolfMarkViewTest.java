package app.track.view;

import static org.junit.Assert.assertEquals;

import com.caldelio.Smarthelper.beans.CommonPoint;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.GeoUtils2;

@RunWith(RobolectricTestRunner.class)
public class GolfMarkViewTest {

    /** A shot's length on the hole map is the ground distance in yards between its points (x longitude, y latitude). */
    @Test
    public void shotLengthIsInYards() {
        GolfMarkView view = new GolfMarkView(RuntimeEnvironment.getApplication());
        ArrayList<CommonPoint> shots = new ArrayList<>();
        shots.add(new CommonPoint(113.950, 22.550));
        shots.add(new CommonPoint(113.950, 22.551));
        view.setCoordinates(shots);
        assertEquals(0, view.getSegmentDistance(0), 0);
        assertEquals(121.7, view.getSegmentDistance(1), 0.2);
    }

    /** A point put on the map and read back from the screen lands where it was (the map's two anchor corners fix scale and turn). */
    @Test
    public void mapPointsRoundTrip() {
        CommonPoint onScreen = GeoUtils2.convertCoordinate(1080, 1920, 22.5505, 113.9503, 22.551, 113.949, 22.549, 113.951);
        CommonPoint back = GeoUtils2.inverseConvertCoordinate(1080, 1920, (float) onScreen.x, (float) onScreen.y, 22.551, 113.949, 22.549, 113.951);
        assertEquals(22.5505, back.x, 1e-5);
        assertEquals(113.9503, back.y, 1e-5);
    }
}
