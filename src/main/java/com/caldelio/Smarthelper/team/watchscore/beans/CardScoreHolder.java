/*
 * Pairs the hole pars with the player rows; WatchSCDetialAdapter takes both lists from it in its
 * constructor and in updateAllScores.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.util.List;

public class CardScoreHolder {

	public List<Integer> pars;
	public List<CardPlayerScore> playerScores;

	public CardScoreHolder(List<Integer> pars, List<CardPlayerScore> playerScores) {
		super();
		this.pars = pars;
		this.playerScores = playerScores;
	}
	
	
}
