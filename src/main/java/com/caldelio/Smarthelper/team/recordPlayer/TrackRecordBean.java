package com.caldelio.Smarthelper.team.recordPlayer;

import java.io.Serializable;

//记录数据
public class TrackRecordBean implements Serializable {
    //序列
    public String Serial;
    //经度
    public String Longitude;
    //纬度
    public String Latitude;
    //地形
    public String Terrian;
    //距离
    public String Distance;
    //球杆
    public String ClubsId;
    //击球类型
    public String ClubsType;
    //是否命中球道
    public String FairwayHit;
    //挥击扣杆
    public String Penalty;
}
