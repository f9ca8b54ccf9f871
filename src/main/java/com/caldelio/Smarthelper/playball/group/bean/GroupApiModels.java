/*
 * Holds the classes Gson fills from the group-match server's replies: user and player records,
 * match summaries, and per-player hole scorecards with their shot tracks. Field names match the
 * JSON keys exactly. SerializedName alternates let one field read either of two key spellings.
 * Most reply classes carry a Result string list whose first entry is the outcome code, and each
 * isSuccess tests that entry the same way. Every class implements Serializable with a fixed
 * serialVersionUID.
 */
package com.caldelio.Smarthelper.playball.group.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupApiModels {

    public static class SimpleResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<String> Result;

        /**
         * Returns the first Result entry, or an empty string when Result is null or empty, so
         * callers can log or compare it without a null check.
         */
        public String getResultCode() {
            return Result != null && !Result.isEmpty() ? Result.get(0) : "";
        }

        /**
         * Success means the first entry contains SUC anywhere in it, not that it equals SUC. A
         * null or empty Result counts as failure. Later entries are never looked at.
         */
        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int Id;
        public String Name;
        public String Icon;
    }

    public static class UserInfoResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field and type share the name UserInfo, so inside this class the name resolves to the
         * field in expressions and to the nested type in declarations.
         */
        public UserInfo UserInfo;
        public List<String> Result;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class ApiPlayer implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Reads the id from either an Id or an ID key. If a reply carries both, Gson keeps
         * whichever it processes last.
         */
        @SerializedName(value = "Id", alternate = {"ID"})
        public int Id;
        public String Name;
        public String Icon;
        public int TeeType;
    }

    public static class MatchDataResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public String MakePlayerName;
        public int MakePlayerId;
        public String MakePlayerIcon;
        public String CourseName;
        public String CountryName;
        public int CourseId;
        public int Status;
        public String CityName;
        public String ProvinceName;
        public String InBranchName;
        public int InBranchId;
        public String OutBranchName;
        public int OutBranchId;
        public int MatchId;
        public List<String> Result;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class BeginMatchResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Players here are plain ApiPlayer records without scorecards, unlike
         * MatchInfoResponse.Players.
         */
        public List<ApiPlayer> Players;
        public String StatTime;
        public String CityName;
        public String CountryName;
        public int CourseId;
        public String CourseName;
        public String OutBranchName;
        public int OutBranchId;
        public String InBranchName;
        public int InBranchId;
        public int MatchId;
        public String ProvinceName;
        public int Status;
        public int MakePlayerId;
        public List<String> Result;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class CreateMatchResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<String> Result;
        public int MatchId;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class MatchInfoResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public String StatTime;
        public String CourseName;
        public int CourseId;
        public String OutBranchName;
        public int OutBranchId;
        public String InBranchName;
        public int InBranchId;
        public int MatchId;
        public int Status;
        public int MakePlayerId;
        /**
         * Each player comes with its own scorecard list, so this reply gives a full match state,
         * not just a roster.
         */
        public List<PlayerWithScorecard> Players;
        public List<String> Result;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    public static class PlayersResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<ApiPlayer> Players;
        public List<String> Result;

        public boolean isSuccess() {
            return Result != null && !Result.isEmpty() && Result.get(0).contains("SUC");
        }
    }

    /**
     * Same basic fields as ApiPlayer, but Id has no alternate key here, so only an Id key fills
     * it.
     */
    public static class PlayerWithScorecard implements Serializable {
        private static final long serialVersionUID = 1L;
        public int Id;
        public String Name;
        public String Icon;
        public int TeeType;
        public List<ApiScorecard> ScorecardList;
    }

    public static class ApiScorecard implements Serializable {
        private static final long serialVersionUID = 1L;
        public int MatchId;
        public int PlayerId;
        public int CourseId;
        /**
         * Fills DA from either a DA or a DrivingAccuracy key.
         */
        @SerializedName(value = "DA", alternate = {"DrivingAccuracy"})
        public int DA;
        public int FairwayId;
        public int Putting;
        public int Serial;
        public int TeeType;
        public int TeeId;
        public String StatTime;
        public int BranchId;
        public double Longitude;
        /**
         * Fills the track from either a TrackList or a TrackRecordList key.
         */
        @SerializedName(value = "TrackList", alternate = {"TrackRecordList"})
        public List<ApiTrackRecord> TrackList;
        public int Bunker;
        public double Latitude;
        public int Score;
        public int DrivingClubsType;
        public int Par;
        public int Penalty;
        public int Rough;
        /**
         * Declared as Object, so Gson keeps whatever JSON type arrives: a number becomes a Double,
         * true or false a Boolean, text a String. Callers must check the runtime type before using
         * it.
         */
        @SerializedName("Gir")
        public Object Gir;
    }

    public static class ApiTrackRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        public int Serial;
        public int Terrian;
        public int FairwayHit;
        public int Putting;
        public int Penalty;
        public int ClubsType;
        public float Distance;
        public int ClubsId;
        public double Longitude;
        public double Latitude;
    }
}
