/*
 * Serializable snapshot of one match's id, name, round, date range and integer status, with an
 * empty constructor that leaves every field at its default.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;

public class ResultMatchStatus implements Serializable {
    private static final long serialVersionUID = 1;
    public String BeginDate;
    public String EndDate;
    public int MatchId;
    public String MatchName;
    public int MatchRound;
    public int Status;

    public ResultMatchStatus() {
    }
}
