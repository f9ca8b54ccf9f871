/*
 * Carries a course's holes, club bag data, place names, page link, map flag, relation value and
 * update timing in one serializable object, with a result list alongside.
 */
package com.caldelio.Smarthelper.career.bean;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;

import java.io.Serializable;
import java.util.List;

public class ResultBranchList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds Branch objects, one per hole group, under the name Holes.
     */
    public List<Branch> Holes;
    public List<String> Result;
    public List<Clubs> Clubs;// 杆袋数据
    public String CityName;
    public String ProvinceName;
    public String CountryName;
    public String HtmlUrl;
    public int HasMap;// 是否有图
    public int Relation;
    public int Interval;// 时间间隔
    public String modifyDay; // 图更新时间
    public String date;
    public String courseId; // 课程id
}
