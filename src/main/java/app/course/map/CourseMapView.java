/*
 * Callbacks the presenter uses to drive the course map screen: hole changes, loading and failure
 * states, the drawn map with its reference coordinates and green points, plus location and GPS
 * updates.
 */
package app.course.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;

import java.util.ArrayList;

public interface CourseMapView {
    Activity getActivity();

    // 地图绘制完成，通知显示地图
    void showMap(Bitmap bitmap,
           Double pointAEast, Double pointANorth, Double pointBEast, Double pointBNorth, Double cupLongitude, Double cupLatitude, Double teeLongitude, Double teeLatitude,
           ArrayList<ConnectPoint> connectPoints, PointF topPoint, PointF bottomPoint);

    /**
     * The presenter passes true when loading the hole image fails and false when it completes.
     */
    void setLoadFailed(Boolean b);

    // 地图载入时，展示加载中界面
    void setLoading(Boolean isLoading);

    // 地图加载完成后，展示地图界面
    void onLoadView(Bitmap loadedBitmap);

    // 展示当前位置
    void showLocation(Location loc);

    // 显示当前洞
    void showHole(Hole hole, int holePos);

    // 显示GPS设置选项
    void onGpsSetting();

    // 开启GPS
    void onGpsOn();

    // 显示GPS未开启图标
    void onGpsStatusView(boolean isGpsOk);

}
