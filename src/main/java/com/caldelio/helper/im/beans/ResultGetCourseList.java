/*
 * Response holder pairing a Result string list with course id and name entries.
 */
package com.caldelio.helper.im.beans;

import java.io.Serializable;
import java.util.List;

public class ResultGetCourseList {
    public List<String> Result;
    public List<CourseListBean> CourseList;

    /**
     * Only this nested entry type is Serializable.
     */
    public static class CourseListBean implements Serializable {
        public String CourseId;
        public String CourseName;
    }
}
