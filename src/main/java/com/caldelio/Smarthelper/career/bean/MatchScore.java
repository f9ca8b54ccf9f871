/*
 * Holds one round: the match, the per-hole scorecard and the scoring type, plus local flags for
 * edit state, map display and screenshot scroll position.
 */
package com.caldelio.Smarthelper.career.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class MatchScore implements Serializable {
    private static final long serialVersionUID = 1L;

    public final static int HANDMIN=1000;
    @Expose
    public RoundMatch Match; // 本轮比赛

    @Expose
    public List<HoleScore> ScorecardList;// 本轮比赛成绩列表

    @Expose
    public int scoringType; // 计分方式

    @Expose
    public boolean track; // 是否有轨迹信息

	public boolean modified; // 是否已修改

	public boolean hasMap; // 报洞界面是否还显示地图

    public int scrollX; // 大版截屏时记录scrollX值

	public String friendName; // friendName不为空说明当前比赛为选择他人打球记录

    public int handSerial;
}
