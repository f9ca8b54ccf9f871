/*
 * Holds one player in a group match: ids, name, icon, tee type and scorecard, plus in, out and all
 * totals for strokes, DA, Gir, putts, penalties and offsets. Identity rests on PlayerId alone, so
 * sets and maps treat two entries with the same PlayerId as one player, whatever their scores.
 */
package com.caldelio.helper.bean;

import com.google.gson.annotations.Expose;
import com.caldelio.Smarthelper.career.bean.HoleScore;

import java.io.Serializable;
import java.util.List;

public class ResultGroupPlayer implements Serializable {
	private static final long serialVersionUID = 8305895508955531260L;
	@Expose
	public String PlayerId;// 球员id
	public String Id;
	public String Name;// 球员姓名
	public String Icon;// 头像url
	public int TeeType;
	@Expose
	public List<ResultGroupScore> ScorecardList;// 球员记分卡

    //比赛成绩相关，如前九洞、后九洞杆数及小计
    public int inTotal;
    public int inDA;
    public int inGir;
    public int inPutts;
    public int inPenalty;
    public int inOffset;
    public int outTotal;
    public int outDA;
    public int outGir;
    public int outPutts;
    public int outPenalty;
    public int outOffset;
    public int allTotal;
    public int allDA;
    public int allGir;
    public int allPutts;
    public int allPenalty;
    public int allOffset;

    public boolean check;
    public List<HoleScore> scoreList;
    public boolean win;
    public int wins;


    /**
     * The constructor keeps the given scorecard list itself, not a copy, so later changes to that
     * list show through here.
     */
    public ResultGroupPlayer(String playerId, List<ResultGroupScore> ScorecardList) {
        this.PlayerId = playerId;
        this.ScorecardList = ScorecardList;
    }

    /**
     * Returns true only for objects of exactly this class, not subclasses, whose PlayerId matches.
     * Two players whose PlayerId is null count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ResultGroupPlayer that = (ResultGroupPlayer) o;

        return PlayerId != null ? PlayerId.equals(that.PlayerId) : that.PlayerId == null;
    }

    /**
     * Agrees with equals: a null PlayerId hashes to 0, so players that are equal always share a
     * hash.
     */
    @Override
    public int hashCode() {
        return PlayerId != null ? PlayerId.hashCode() : 0;
    }
}
