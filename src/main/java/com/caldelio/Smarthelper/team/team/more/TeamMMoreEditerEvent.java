/*
 * Event object carrying a message string and an id, both set once in the constructor.
 */
package com.caldelio.Smarthelper.team.team.more;

public class TeamMMoreEditerEvent {
	public String msg;
	public String id;
	public TeamMMoreEditerEvent(String msg, String id) {
		super();
		this.msg = msg;
		this.id = id;
	}
	

}
