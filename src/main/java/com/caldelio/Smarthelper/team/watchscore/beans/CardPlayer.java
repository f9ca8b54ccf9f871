package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One player's row in the live score card. Scores and over-par figures stay strings; an over-par
 * figure is the plain difference ("0", "3", "-2"), which WatchSCDetialAdapter shows as E, +3 or -2.
 */
public class CardPlayer implements Serializable{
	private static final long serialVersionUID = 1L;
	public String BehindByPar;// "BehindByPar": "-2",  //string 后杆穿差
    public String BehindScore;// "BehindScore": "20",  //int 后杆分数
    public String FrontByPar;// "FrontByPar": "-4",  //string 前杆穿差
    public String FrontScore;// "FrontScore": "18",  //int 前杆分数
    public String Icon;//string 头像
    public String Nickname;//string 昵称
    public String PlayerId;//string 球员Id
    public String Rank;// "Rank": "1",  //string   名次/排名
    /**
     * One CardScore entry per hole played.
     */
    public List<CardScore> Score;  //球员每杆成绩数组 Score object array
    public String Scores;// "Scores": "388",  //int 总成绩
    public String TotalByPar;// "TotalByPar": "0",  //string 总穿杆
        
}
