/*
 * Orders team members by Nickname with a Chinese-locale Collator, so names sort by that locale's
 * collation rules rather than by raw char codes.
 */
package com.caldelio.Smarthelper.team.team.member.bean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class TeamMemberComparator implements Comparator<TeamMemberBean>{

	@Override
	public int compare(TeamMemberBean o1, TeamMemberBean o2) {
		 Collator collator = Collator.getInstance(Locale.CHINESE);  
	        return collator.compare(o1.Nickname, o2.Nickname);  
	}

}
