/*
 * Carries course and weather details as plain strings, one public field per value, with no
 * parsing. It is Serializable with a fixed serialVersionUID, so stored forms stay readable while
 * the fields keep matching.
 */
package com.caldelio.Smarthelper.playball;

import java.io.Serializable;

// 天气详细信息
public class WeatherBean implements Serializable {

	private static final long serialVersionUID = 6138691602812309986L;

	public String Slope;
	public String Fairway_lawnheight;
	public String GreenSpeed;
	public String Tee_lawnheight;
	public String Temp_high;
	public String sunup;
	public String sundown;
	public String Wd;
	public String Difficulty;
	public String Sd;
	public String Temp_low;
	public String WeatherInfo;
	public String Grass_lawnheight;
	public String Date;
	public String Booking_phone;
	public String Ws;
	public String Green_lawnheight;
	public String Last_time;
	public String Early_time;
}
