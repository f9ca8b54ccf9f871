package com.caldelio.helper.bean;

/** The user's last known position, kept by the Application for the nearby-course lists. */
public class Location {

    public double longitude;
    public double latitude;

    public Location(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
