/*
 * Request body for uploading a group match's scores. It holds the match and course identifiers,
 * the recording player, and a per-player list of hole scorecards, each with its shot track
 * records. Every instance field carries Expose, so all of them are still written when Gson is set
 * to serialize only exposed fields. Many values that the response models hold as int or float are
 * Strings here, so callers must convert them when building a request from a response.
 */
package com.caldelio.Smarthelper.playball.group.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GroupUploadRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    public String MatchId;
    @Expose
    public String StatTime;
    @Expose
    public String CourseId;
    @Expose
    public String OutBranchId;
    @Expose
    public String InBranchId;
    @Expose
    public String RecordPlayerId;
    /**
     * One entry per player, each pairing a PlayerId with that player's scorecard list.
     */
    @Expose
    public List<UploadPlayerScore> Scores;

    public static class UploadPlayerScore implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        public String PlayerId;
        @Expose
        public List<UploadScorecard> ScorecardList;
    }

    public static class UploadScorecard implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        public int Putting;
        @Expose
        public int Par;
        @Expose
        public String TeeId;
        @Expose
        public String Rough;
        @Expose
        public String Bunker;
        @Expose
        public String TeeType;
        @Expose
        public int DA;
        @Expose
        public String FairwayId;
        @Expose
        public String ClubsType;
        @Expose
        public String BranchId;
        /**
         * Boxed Double, so a missing position can be left null. Gson by default omits null fields
         * from the output instead of writing zero.
         */
        @Expose
        public Double Longitude;
        @Expose
        public Double Latitude;
        @Expose
        public List<UploadTrackRecord> TrackRecordList;
        @Expose
        public int Score;
        /**
         * An int here, while ApiScorecard.Gir is an untyped Object, so a value copied from a
         * response needs converting first.
         */
        @Expose
        public int Gir;
        @Expose
        public int Penalty;
        @Expose
        public int Serial;
    }

    public static class UploadTrackRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        public String Terrian;
        @Expose
        public String FairwayHit;
        @Expose
        public int Putting;
        @Expose
        public String Penalty;
        @Expose
        public String ClubsType;
        /**
         * Text here, while ApiTrackRecord.Distance is a float, so the sender chooses the number
         * format.
         */
        @Expose
        public String Distance;
        @Expose
        public String ClubsId;
        @Expose
        public String Longitude;
        @Expose
        public String Latitude;
        @Expose
        public String Serial;
    }
}
