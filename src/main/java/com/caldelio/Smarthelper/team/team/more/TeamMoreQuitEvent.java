/*
 * Holds one public message string for a quit-team event.
 */
package com.caldelio.Smarthelper.team.team.more;

/**
 * 退出球队的事件
 */
public class TeamMoreQuitEvent {
	public String msg;

	public TeamMoreQuitEvent(String msg) {
		this.msg = msg;
	}
}
