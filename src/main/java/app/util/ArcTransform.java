package app.util;

import android.graphics.PointF;

import com.caldelio.Smarthelper.beans.CommonPoint;

/**
 * Conversions between a hole map's image pixels and GPS, fixed by the hole's two reference points
 * A (the image's lower-left corner) and B (its upper-right); GeoUtils2 does the arithmetic.
 */
public class ArcTransform {

    /** Image pixel (x, y) of a width x height hole map to its position: x north, y east. */
    public static PointF arcEndpoint(int width, int height, float x, float y,
                                     double aNorth, double aEast, double bNorth, double bEast) {
        CommonPoint p = GeoUtils2.inverseConvertCoordinate(width, height, x, y, aNorth, aEast, bNorth, bEast);
        return new PointF((float) p.x, (float) p.y);
    }

    /** Position (north, east) to its pixel on a width x height hole map. */
    public static PointF arcCenter(int width, int height, double north, double east,
                                   double aNorth, double aEast, double bNorth, double bEast) {
        CommonPoint p = GeoUtils2.convertCoordinate(width, height, north, east, aNorth, aEast, bNorth, bEast);
        return new PointF((float) p.x, (float) p.y);
    }
}
