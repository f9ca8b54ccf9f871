/*
 * Holds a page of courses and a list of free courses together with VIP status fields and a show
 * flag.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCourseList implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<NearCourse> CourseList;
    public List<NearCourse> FreeList;
    public List<String> Result;
    public int Free; // 是否免费
    public int IsVip; // 会员类型
    public String VipLimit;
    public int LastDays; // VIP剩余天数
    public int Years; // VIP年限
    public int page; // 第几页

    public boolean show;
}
