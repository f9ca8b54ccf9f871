/*
 * Serializable result of a device login. It holds an auth token, match and course identifiers, in
 * and out ids with their names, a date range, a status, and lists of groups and rounds.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;
import java.util.List;

public class ResultDeviceLogin implements Serializable {
    private static final long serialVersionUID = 1;
    public String AuthToken;
    public String BeginDate;
    public int CourseId;
    public String CourseName;
    public int DeviceId;
    public String EndDate;
    public List<GroupInfo> GroupList;
    public int InId;
    public String InName;
    public int IsPair;
    public int MatchId;
    public String MatchName;
    public int MatchRound;
    public int OutId;
    public String OutName;
    public int Round;
    public String RoundDate;
    public List<RoundInfo> RoundList;
    public int Status;

    /**
     * Unlike the GroupInfo nested in MyMatchItem, this one has no player list. It holds only group
     * id, name, begin time, round and round date.
     */
    public static class GroupInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public String BeginTime;
        public int GroupId;
        public String GroupName;
        public int Round;
        public String RoundDate;
    }

    public static class RoundInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public int Round;
        public String RoundDate;
    }

    /**
     * Leaves every field at its default: null references and zero ints.
     */
    public ResultDeviceLogin() {
    }
}
