/*
 * Runs GPS tracking through one shared instance. attach asks the platform for GPS updates on the
 * main looper and feeds them to CoreGpsManager's listener. The core calls onLocation with each
 * GpsLocation, which becomes an android Location and goes to the one LocationCallback set through
 * listener. dettach stops the updates and drops the callback, so listener must be called again
 * after a new attach.
 */
package com.caldelio.helper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.core.gps.CoreGpsManager;
import com.caldelio.core.gps.GpsLocation;
import com.caldelio.core.gps.GpsLocationListener;

import logging.Logger;

/**
 * GPS定位管理: attach() starts the system GPS updates through the core engine
 * {@link CoreGpsManager}, dettach() stops them; the one registered {@link LocationCallback}
 * gets each fix and the GPS on/off state.
 */
public class GpsManager implements GpsLocationListener {

    private static final String TAG = "GpsManager";
    private static final GpsManager INSTANCE = new GpsManager();

    public interface LocationCallback {
        void onStatus(boolean isOk);

        void onLocation(Location location);
    }

    /**
     * The core engine's log lines go to Logcat under this class's tag.
     */
    private final CoreGpsManager core = new CoreGpsManager(new Logger() {
        @Override
        public void d(String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void i(String msg) {
            Log.i(TAG, msg);
        }

        @Override
        public void w(String msg) {
            Log.w(TAG, msg);
        }

        @Override
        public void e(String msg, Throwable t) {
            Log.e(TAG, msg, t);
        }
    });
    private LocationCallback callback;
    private boolean attached;

    private GpsManager() {
        // The listener is registered once, in the constructor, so this instance receives every fix
        // the core produces.
        core.addListener(this);
    }

    public static GpsManager getInstance() {
        return INSTANCE;
    }

    private LocationManager locationManager() {
        return (LocationManager) SmartHelperApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS是否开启 */
    public boolean isOpen() {
        LocationManager manager = locationManager();
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** 开始定位 */
    @SuppressLint("MissingPermission")
    public void attach() {
        // A second attach while updates are running does nothing, so the same listener is not
        // registered twice.
        if (attached) {
            return;
        }
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        try {
            // Asks for at least 1000 ms between updates, with no minimum distance; attached is set
            // only when this request succeeds.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, core.getLocationListener(), Looper.getMainLooper());
            attached = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "attach: " + e);
        }
    }

    /** 停止定位 */
    public void dettach() {
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(core.getLocationListener());
        }
        attached = false;
        callback = null;
    }

    /** 设置定位回调, told the GPS state at once */
    public void listener(LocationCallback callback) {
        this.callback = callback;
        if (callback != null) {
            // The new callback learns at once whether the GPS provider is enabled.
            callback.onStatus(isOpen());
        }
    }

    @Override
    public void onLocation(GpsLocation gps) {
        // The callback is read once into a local, so the null check and the call see the same
        // callback.
        LocationCallback cb = callback;
        if (cb == null) {
            return;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(gps.getLatitude());
        location.setLongitude(gps.getLongitude());
        location.setAltitude(gps.getAltitude());
        location.setAccuracy(gps.getAccuracy());
        location.setSpeed(gps.getSpeed());
        location.setBearing(gps.getBearing());
        location.setTime(gps.getTimestamp());
        cb.onLocation(location);
    }
}
