/*
 * Holds one player id together with latitude and longitude, all kept as strings.
 */
package com.caldelio.helper.bean;

public class GpsBean {
	public String PlayerId;
	public String Latitude;
	public String Longitude;
	public String Free;
	public String M;
}
