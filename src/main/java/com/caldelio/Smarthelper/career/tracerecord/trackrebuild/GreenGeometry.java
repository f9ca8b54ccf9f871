/*
 * Tests whether a screen point falls inside any of a set of green outlines by even-odd ray casting
 * on each polygon.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.graphics.PointF;

import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;

import java.util.List;

/**
 * 判断一个屏幕点是否落在果岭轮廓内
 */
public class GreenGeometry {

    /**
     * true when the point lies inside any of the outlines (even-odd ray casting).
     */
    public static boolean isPointInside(List<ConnectPoint> outlines, PointF p) {
        if (outlines == null || p == null) return false;
        for (ConnectPoint outline : outlines) {
            List<Float> v = outline.points;
            int n = v.size() / 2;
            boolean inside = false;
            // j trails i by one vertex and starts at the last one, so each pass tests edge (j, i)
            // and the closing edge is included; an odd trailing coordinate is dropped by n = size
            // / 2.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = v.get(2 * i), yi = v.get(2 * i + 1);
                float xj = v.get(2 * j), yj = v.get(2 * j + 1);
                if ((yi > p.y) != (yj > p.y) && p.x < (xj - xi) * (p.y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            if (inside) return true;
        }
        return false;
    }
}
