/*
 * Serializable reply listing unfinished matches, each described by a MatchItem, next to the result
 * list.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultUnfinishedMatches implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<String> Result;
    public List<MatchItem> Matches;

    /**
     * One unfinished match, with every field, Id and Status included, kept as a String. It is
     * Serializable because Java serialization of the parent's list fails if its items are not.
     */
    public static class MatchItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String RecordType;
        public String Id;
        public String MakePlayerId;
        public String CountryName;
        public String ProvinceName;
        public String CityName;
        public String CourseId;
        public String CreateTime;
        public String Status;
        public String CourseName;

    }
}
