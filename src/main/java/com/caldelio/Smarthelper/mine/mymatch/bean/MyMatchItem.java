/*
 * Serializable record of one match as held on a device. It carries match, course, tee and round
 * details, a list of groups with their players, and a list of rounds with their dates. The nesting
 * runs MyMatchItem to GroupInfo to PlayerInfo, while each RoundInfo pairs a round number with its
 * date string.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;
import java.util.List;

public class MyMatchItem implements Serializable {
    private static final long serialVersionUID = 1;
    public String AuthToken;
    public String BeginDate;
    public int CourseId;
    public String CourseName;
    public long CreatedTime;
    public String DeviceCode;
    public String EndDate;
    public List<GroupInfo> GroupList;
    public String GroupName;
    public int InId;
    public String InName;
    public int IsPair;
    public int MatchId;
    public String MatchName;
    public int MatchRound;
    public String MatchTime;
    public int OutId;
    public String OutName;
    public String PlayerNames;
    public String QRCode;
    public String RoundDate;
    public List<RoundInfo> RoundList;
    /**
     * This is a boxed Integer, unlike the other numeric fields, so it can be null when no scoring
     * type was set.
     */
    public Integer ScoringType;
    public String StartHole;
    public int Status;
    public String TeeName;
    public String TeeTime;

    public static class GroupInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public String BeginTime;
        public int GroupId;
        public String GroupName;
        public List<PlayerInfo> Players;
        public int Round;
        public String RoundDate;
    }

    public static class PlayerInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public String EnName;
        public String HeadPic;
        public String Nation;
        public String NationIcon;
        public int Pair;
        public String PlayerCard;
        public int PlayerId;
        public String PlayerName;
    }

    public static class RoundInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public int Round;
        public String RoundDate;
    }

    /**
     * Stamps CreatedTime with the wall-clock milliseconds at the moment of construction and sets
     * Status to 0. GroupList and RoundList stay null until assigned.
     */
    public MyMatchItem() {
        this.CreatedTime = System.currentTimeMillis();
        this.Status = 0;
    }
}
