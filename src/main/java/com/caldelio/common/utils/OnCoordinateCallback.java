/*
 * Single-method callback handing over a latitude and longitude pair.
 */
package com.caldelio.common.utils;

public interface OnCoordinateCallback {
	void onCoordinate(Double latitude,Double longitude);
}
