/*
 * Describes a course with its coordinates, distance from the user, place names, map flag and page
 * link.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class NearCourse implements Serializable {

    private static final long serialVersionUID = 3057240668524679926L;
    public String CourseName;
    public String CourseId;
    public String Latitude;// 纬度
    public String Longitude;// 经度
    public String Distance;// 与用户当前位置的距离
    public String CityName;
    public String ProvinceName;
    public String CountryName;
    public int HasMap;
    public String HtmlUrl;

    /**
     * Sets only name, distance and id; the rest stay null or 0.
     */
    public NearCourse(String CourseName, String Distance, String CourseId) {
        this.CourseName = CourseName;
        this.Distance = Distance;
        this.CourseId = CourseId;

    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a subclass instance with the same CourseId counts as equal; name,
        // distance and every other field are ignored.
        return o instanceof NearCourse
                && this.CourseId.equals(((NearCourse) o).CourseId);
    }

    @Override
    public int hashCode() {
        return CourseId == null ? 0 : CourseId.hashCode();
    }

}
