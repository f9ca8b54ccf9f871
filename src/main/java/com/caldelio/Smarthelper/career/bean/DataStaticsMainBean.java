/*
 * Carries career statistics as strings, one per figure, and switches the average distance between
 * units. The constructor fills the figures. setOriginalAvgDis must run before transUnit, because
 * transUnit reads only original_avg_distance, which stays null until then.
 */
package com.caldelio.Smarthelper.career.bean;

import com.caldelio.helper.utils.UnitUtils;

import java.io.Serializable;
import java.util.List;

public class DataStaticsMainBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Guards setOriginalAvgDis, so only the first recorded distance is kept and a later call can't
     * overwrite it with an already converted value.
     */
    private boolean mSet = false;
    public String full_matches;
    public String least_score; // 最低总成绩
    public String least_puttings;
    public String highest_gir;
    public String avg_score;
    public String avg_gir;// 平均GIR
    public String avg_da;
    public String avg_left;
    public String avg_right;
    public String avg_par3_score; // 平均三杆洞成绩
    public String avg_par4_score;
    public String avg_par5_score;
    public String avg_distance;
    public String original_avg_distance;
    public List<String> Result;

    public DataStaticsMainBean(String mFull_matches,
            String mLeast_score, String mLeast_puttings, String mHighest_gir,
            String mAvg_score, String mAvg_gir, String mAvg_da,
            String mAvg_left, String mAvg_right, String mAvg_par3_score,
            String mAvg_par4_score, String mAvg_par5_score,
            String mAvg_distance) {
        full_matches = mFull_matches;
        least_score = mLeast_score;
        least_puttings = mLeast_puttings;
        highest_gir = mHighest_gir;
        avg_score = mAvg_score;
        avg_gir = mAvg_gir;
        avg_da = mAvg_da;
        avg_left = mAvg_left;
        avg_right = mAvg_right;
        avg_par3_score = mAvg_par3_score;
        avg_par4_score = mAvg_par4_score;
        avg_par5_score = mAvg_par5_score;
        avg_distance = mAvg_distance;
    }

    /**
     * 设置原始平均距离
     */
    public void setOriginalAvgDis() {
        // After the first call this branch is skipped, so the saved original survives any number
        // of later calls.
        if (!mSet) {
            mSet = true;
            original_avg_distance = avg_distance;
        }
    }

    /**
     * 切换单位
     */
    public void transUnit() {
        // Always starts from the saved original rather than the current avg_distance, so switching
        // units back and forth never converts twice: imperial gets the original string back, and
        // any other setting gets yardsToMeters of it.
        if (UnitUtils.isImperial()) {
            avg_distance = original_avg_distance;
        } else {
            avg_distance = UnitUtils.yardsToMeters(original_avg_distance);
        }
    }
}
