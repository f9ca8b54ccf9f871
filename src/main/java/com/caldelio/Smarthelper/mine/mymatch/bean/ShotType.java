package com.caldelio.Smarthelper.mine.mymatch.bean;

/**
 * 击球类型枚举
 */
public enum ShotType {
    /**
     * Java serialization stores enum constants by name, so renaming a constant breaks stored
     * ShotRecords.
     */
    REGULAR,   // 普通击球
    PUTT,      // 推杆
    PENALTY    // 罚杆
}
