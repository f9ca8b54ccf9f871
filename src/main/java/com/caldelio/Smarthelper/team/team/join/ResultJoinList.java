/*
 * Parsed reply of team/getJoinList: result strings and the join list.
 */
package com.caldelio.Smarthelper.team.team.join;

import java.util.List;

public class ResultJoinList {
    public List<String> Result;
    public List<TeamJoinBean> MemberList;
}
