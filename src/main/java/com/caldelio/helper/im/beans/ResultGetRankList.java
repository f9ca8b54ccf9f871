/*
 * Response holder with a Result string list and ranking rows.
 */
package com.caldelio.helper.im.beans;

import java.util.List;

public class ResultGetRankList {
    public List<String> Result;
    public List<RankListBean> RankList;

    /**
     * Inner and not static, so creating an entry needs an enclosing ResultGetRankList instance.
     */
    public class RankListBean {
        public String FriendId;
        public String Name;
        public String Icon;
        public String Score;
        public String LastCourseName;
        public String MatchId;
        public String MatchDate;
        public String InBranchName;
        public String OutBranchName;
        public String Remark;
        public String Rank;
        public String Grade;
    }
}
