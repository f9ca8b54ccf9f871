/*
 * Holds one round's career statistics. Counts and averages are boxed Float, so each can be null.
 * DA, GIR and SR are kept as strings. The only constructor copies its fifteen arguments into the
 * same-named public fields.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;

public class LivePlayerCareerRoundBean implements Serializable{
	private static final long serialVersionUID = 2534465L;
	
	public LivePlayerCareerRoundBean(Float eagle, Float bird, Float par, Float bogey, Float doubleBogey, String dA,
			String gIR, String sR, Float par3, Float par4, Float par5, Float avgPutting, Float avgGIRPutting,
			Float maxDistance, Float avgDistance) {
		super();
		Eagle = eagle;
		Bird = bird;
		Par = par;
		Bogey = bogey;
		DoubleBogey = doubleBogey;
		DA = dA;
		GIR = gIR;
		SR = sR;
		Par3 = par3;
		Par4 = par4;
		Par5 = par5;
		AvgPutting = avgPutting;
		AvgGIRPutting = avgGIRPutting;
		MaxDistance = maxDistance;
		AvgDistance = avgDistance;
	}
	
	public Float Eagle;
	public Float Bird;
	public Float Par;
	public Float Bogey;
	public Float DoubleBogey;
	public String DA;
	public String GIR;
	public String SR;
	public Float  Par3;
	public Float  Par4;
	public Float  Par5;
	public Float   AvgPutting;
	public Float  AvgGIRPutting;
	public Float  MaxDistance;
	public Float  AvgDistance;
}
