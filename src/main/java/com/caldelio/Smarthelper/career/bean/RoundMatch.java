/*
 * Describes one round's match. It holds the course and nine ids, date, score, DA, GIR, MD5, player
 * and tee type. It also keeps local state: current hole, entry screen, track flag, branch, NFC id
 * and Bluetooth device.
 */
package com.caldelio.Smarthelper.career.bean;

import com.google.gson.annotations.Expose;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;

import java.io.Serializable;

public class RoundMatch implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    public String Id; // 一次打球比赛ID

    @Expose
    public String CourseId; // 课程ID

    public String CityName; // 城市名称

    public String ProvinceName; // 省份名称

    public String CountryName; // 国家名称

    @Expose
    public int Flag; // 比赛标志

    @Expose
    public String Date; // 比赛日期

    @Expose
    public String InId; // 前笼Id

    @Expose
    public String OutId; // 后笼Id

    public String InName; // 前笼名字

    public String OutName; // 后笼名字

    @Expose
    public String Score; // 本场成绩

    @Expose
    public String DA; // 本场打球DA百分比

    @Expose
    public String Gir; // GIR值

    @Expose
    public String MD5; // 数据正确性检测

    @Expose
    public String PlayerId; // 随行人员ID

    @Expose
    public int TeeType; // 比赛的发球台类型

    public int currentHole; // 当前洞

    public int fromType; // 从哪个界面进入报洞界面

    public String courseName; // 当前课程

    public boolean track; // 当前轮是否有轨迹信息

    public int recordHole; // 记录主动选择到了那一洞

    public int currentBranch; // 如果有场地轮换。当前轮究竟是那个组别

    public int IsNet;

    /**
     * The only field here with an explicit initializer, though false is already the default.
     */
    public boolean finish_Good = false;

    public String NfcId;

    /**
     * Because RoundMatch is Serializable, Java serialization fails on a non-null device whose
     * class is not serializable.
     */
    public BluetoothInformation device;

    public String year; // 比赛年份

    public String month;

    public String day;

    public String THole;

    public String specialKey;

    @Expose
    public String Holes;
}
