/*
 * Pairs a course id with its name in a serializable object.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class MatchCourse implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CourseId;
    public String CourseName;

}
