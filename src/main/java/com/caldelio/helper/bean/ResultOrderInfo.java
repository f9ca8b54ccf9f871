/*
 * Holds the details of one order as read back from the server. Statuses, counts and flags are
 * ints, while prices, dates and texts are strings. Pre carries the payment preparation data and
 * PicList the attached pictures.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultOrderInfo {
    public String ChannelMobile;
    public String ChannelName;
    public String Invoice;
    public String IsInvoice;
    public String Pay;
    public ResultPayOrder Pre;
    List<String> Result;
    public String Content;
    public String TeeTime;
    public String Time;
    public String Remark;
    public String Price;
    public int Num;
    public String UseIntro;
    public String Title;
    public String Mobile;
    public int Status;
    public int RefundStatus;
    public String Name;
    public String OrderNo;
    public int Flag;
    public int PayStatus;
    public String CreateTime;
    public List<Pic> PicList;
    public String CourseName;
    public String CourseIntro;
    public String FeeIntro;
    public String OrderDate;
}
