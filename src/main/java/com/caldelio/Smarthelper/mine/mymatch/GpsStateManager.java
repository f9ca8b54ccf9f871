/*
 * Holds three linked location-state flags and answers whether a position lies within range of a
 * hole's coordinates. The setters for isBallBlue and isReset, as well as setRealtimeLocation and
 * toggleLocation, keep those two flags opposite, while setOpenLocation changes only its own flag.
 * toggleLocation switches location on only when the GPS provider is enabled. isInHoleRange
 * compares a haversine great-circle distance, converted to yards, against a 50-yard limit.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.location.LocationManager;

public class GpsStateManager {
    /**
     * The WGS84 equatorial radius in metres, used here as the radius of a perfect sphere.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double HOLE_RANGE_YARDS = 50.0;

    private Context context;
    private boolean isOpenLocation = true;
    private boolean isBallBlue = true;
    private boolean isReset = false;

    public GpsStateManager(Context context) {
        this.context = context;
    }

    public boolean isOpenLocation() { return isOpenLocation; }
    public boolean isBallBlue() { return isBallBlue; }
    public boolean isReset() { return isReset; }

    public void setOpenLocation(boolean open) { this.isOpenLocation = open; }
    public void setBallBlue(boolean blue) { this.isBallBlue = blue; this.isReset = !blue; }
    public void setReset(boolean reset) { this.isReset = reset; this.isBallBlue = !reset; }

    public void setRealtimeLocation(boolean open) {
        this.isOpenLocation = open;
        this.isBallBlue = open;
        this.isReset = !open;
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated the same as GPS being off.
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean toggleLocation() {
        // Switching off always succeeds and returns false. Switching on returns true only when GPS
        // is enabled; otherwise all three flags stay unchanged and false is returned.
        if (isOpenLocation) {
            isOpenLocation = false;
            isBallBlue = false;
            isReset = true;
            return false;
        } else {
            if (isGpsEnabled()) {
                isOpenLocation = true;
                isBallBlue = true;
                isReset = false;
                return true;
            }
            return false;
        }
    }

    public boolean isInHoleRange(double myLat, double myLon, double holeLat, double holeLon) {
        // A hole latitude or longitude of exactly 0 is treated as unknown, so the position counts
        // as out of range.
        if (holeLat != 0 && holeLon != 0) {
            double distance = calculateDistanceInYards(myLat, myLon, holeLat, holeLon);
            return distance <= HOLE_RANGE_YARDS;
        }
        return false;
    }

    public double calculateDistanceInYards(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        // The haversine inputs a and b are the latitude and longitude differences in radians.
        double a = radLat1 - radLat2;
        double b = (lon1 * Math.PI / 180.0) - (lon2 * Math.PI / 180.0);
        double distanceMeters = 2.0 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0) + (Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0))));
        // Rounds to four decimal places of a metre before conversion. For example, 100 m gives
        // about 109.36 yards, since 1.0936 is yards per metre.
        distanceMeters = Math.round(distanceMeters * 10000.0) / 10000.0;
        return distanceMeters * 1.0936132983377;
    }
}
