/*
 * Holds a match as the server returns it: match, course and nine ids, plus a list of hole scores.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ServerMatchScore implements Serializable {

    private static final long serialVersionUID = 1L;

    public String MatchId;

    public String CourseId;

    public String OutId;// 后笼Id

    public String InId; // 前笼Id

    public List<ServerHoleScore> List;
}
