/*
 * Pairs a list of player match records with a list of result strings.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import java.io.Serializable;
import java.util.List;

public class ResultTeamMatchBean  implements Serializable {

   public List<ResultTeamMatch> Match;
    public  List<String> Result;
}
