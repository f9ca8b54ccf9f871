/*
 * Pairs a WeatherBean with a list of result strings; being Serializable, it also needs its
 * WeatherBean field to be Serializable.
 */
package com.caldelio.Smarthelper.playball;

import java.io.Serializable;
import java.util.List;

public class ResultWeatherBean implements Serializable{


	private static final long serialVersionUID = -1691692186817266566L;

	public WeatherBean Weather;

	public List<String> Result;
}
