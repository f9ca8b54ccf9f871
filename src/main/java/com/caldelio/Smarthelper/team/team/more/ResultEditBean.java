/*
 * Response holding a list of result strings and a team logo value.
 */
package com.caldelio.Smarthelper.team.team.more;

import java.util.List;

public class ResultEditBean {
	public List<String> Result;
	public String TeamLogo;
}
