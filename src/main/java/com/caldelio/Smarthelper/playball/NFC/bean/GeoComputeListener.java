/*
 * Callback interface with one no-argument method, onComputeOver, for implementers to be notified
 * through.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

public interface GeoComputeListener {
	
	public void onComputeOver();

}
