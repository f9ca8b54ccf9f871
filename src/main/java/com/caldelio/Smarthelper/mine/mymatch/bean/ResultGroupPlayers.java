/*
 * Result carrying a match's groups with their players, plus two hole sequences, In and Out. Each
 * sequence has its own id, name and sub-code. GroupData holds PlayerData entries, and each
 * HoleData gives a hole's id, name, par, serial and picture.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResultGroupPlayers {
    public List<GroupData> GroupList;
    public int InId;
    public String InName;
    public String InSubCode;
    /**
     * Gson reads this list from the JSON key "In" rather than from the field name. OutHoles is
     * mapped the same way from "Out".
     */
    @SerializedName("In")
    public List<HoleData> InHoles;

    public int OutId;
    public String OutName;
    public String OutSubCode;
    @SerializedName("Out")
    public List<HoleData> OutHoles;

    public static class HoleData implements Serializable {
        private static final long serialVersionUID = 1;
        public String HoleJpg;
        public int Id;
        public String Name;
        public int Par;
        public int Serial;
    }

    public static class PlayerData implements Serializable {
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

    /**
     * Neither this class nor the outer class implements Serializable, unlike HoleData and
     * PlayerData.
     */
    public static class GroupData {
        public String BeginTime;
        public int GroupId;
        public String GroupName;
        public List<PlayerData> Players;
        public int Round;
    }
}
