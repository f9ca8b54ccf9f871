/*
 * Carries a user id, a match id and a list of player id strings together. The constructor keeps
 * the given list itself rather than a copy.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class AddMatchPlayers {
	public String UserId;
	public String MatchId;
	public List<String> Players;
	
	public AddMatchPlayers(String UserId, String MatchId, List<String> Players) {
		this.UserId = UserId;
		this.MatchId = MatchId;
		this.Players = Players;
	}
}
