/*
 * Callback interface whose single method receives a FigureOutHole when geoUpdated is invoked.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

public interface GeoUpdateListener {
	public void geoUpdated(FigureOutHole evt);
}
