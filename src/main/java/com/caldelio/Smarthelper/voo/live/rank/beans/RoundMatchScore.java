/*
 * Serializable record for one round: a time string plus male and female score lists, each in
 * portrait and landscape form.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;
import java.util.List;

public class RoundMatchScore implements Serializable {
	private static final long serialVersionUID = 1L;
	public String roundMatchTime;
	public List<PortraitPlayerScoreInfo> portraitMaleScores;
	public List<PortraitPlayerScoreInfo> portraitFemaleScores;
	public List<LandscapePlayerScoreInfo> landscapeMaleScores;
	public List<LandscapePlayerScoreInfo> landscapeFemaleScores;

}
