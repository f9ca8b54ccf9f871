/*
 * Serializable outline of a green or fairway, held as a flat list of screen coordinates x0, y0,
 * x1, y1 that are joined in order into a polygon.
 */
package com.caldelio.Smarthelper.career.tracerecord.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 果岭（或球道）轮廓：屏幕坐标 x0, y0, x1, y1 ... 依次连接成的多边形
 */
public class ConnectPoint implements Serializable {

    private static final long serialVersionUID = 1L;
    public final List<Float> points;

    public ConnectPoint(List<Float> points) {
        this.points = points;
    }

    public static ConnectPoint fromPoints(List<Float> points) {
        return new ConnectPoint(new ArrayList<>(points));
    }
}
