/*
 * Groups one year's matches with that year's total match count, held as a string.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchScoreInfoList implements Serializable {

    private static final long serialVersionUID = 1L;
    public String Year; // 年份
    public String Count; // 打球总场数

    public ArrayList<MatchScoreInfo> List;
}
