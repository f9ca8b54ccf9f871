/*
 * Result listing a group's scores per player. Each PlayerScoreData links a player id to
 * ScorecardItem entries. Each entry holds par, score, putting, penalty and coordinates, and can
 * carry TrackRecord entries with club, distance, coordinates and terrain fields. Only
 * ScorecardItem and TrackRecord are Serializable; the outer class and PlayerScoreData are not.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGroupScores {
    public List<PlayerScoreData> GroupScores;

    public static class PlayerScoreData {
        public int PlayerId;
        public List<ScorecardItem> ScorecardList;
    }

    public static class ScorecardItem implements Serializable {
        private static final long serialVersionUID = 1;
        public int BranchId;
        public int CourseId;
        public int DA;
        public int FairwayId;
        public int GroupId;
        /**
         * Coordinates are float here, whereas ShotRecord stores its coordinates as double.
         */
        public float Latitude;
        public float Longitude;
        public int MatchId;
        public int Par;
        public int Penalty;
        public int PlayerId;
        public int Putting;
        public int Round;
        public int Score;
        public int Serial;
        public int Status;
        public int TeeId;
        public int TeeType;
        public List<TrackRecord> TrackRecordList;
    }

    public static class TrackRecord implements Serializable {
        private static final long serialVersionUID = 1;
        public int ClubsId;
        public int ClubsType;
        public float Distance;
        public int FairwayHit;
        public float Latitude;
        public float Longitude;
        public int Penalty;
        public int Serial;
        public int Terrian;
    }

    /**
     * Leaves GroupScores null until it is assigned.
     */
    public ResultGroupScores() {
    }
}
