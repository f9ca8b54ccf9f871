/*
 * Models one cell of the scorecard table. It adds to the inherited ResultGroupScore data what the
 * cell shows: its text, a type from the TYPE_ constants, drawable and colour ints, a check value
 * and its row.
 */
package com.caldelio.helper.bean;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

/**
 * 记分卡的每个表格，包括每洞的成绩，每组的出洞、入洞成绩
 */
public class TableCellBean extends ResultGroupScore implements Cloneable {

    /**
     * Lint checks that any field or parameter marked TextType gets one of the seven TYPE_
     * constants below.
     */
    @IntDef({TYPE_INDEX, TYPE_PAR, TYPE_SCORE, TYPE_BRANCH, TYPE_BRANCH_TOTAL, TYPE_BRANCH_OUT, TYPE_BRANCH_IN})
    public @interface TextType {
    }

    public static final int TYPE_INDEX = 0;
    public static final int TYPE_PAR = 1;
    public static final int TYPE_SCORE = 2;
    public static final int TYPE_BRANCH = 3;
    public static final int TYPE_BRANCH_TOTAL = 4;
    public static final int TYPE_BRANCH_OUT = 5;
    public static final int TYPE_BRANCH_IN = 6;

    @Nullable
    public String id;
    public String value;
    @TextType
    public int type;
    public int centerDrawable;
    public int leftDrawable;
    public int rightDrawable;
    public int bgColor;
    public int topTextColor;
    public int topBgColor;
    public int leftColor;
    public int rightColor;
    public int check;
    public int row;//行

    public TableCellBean() {
    }


    /**
     * Returns a copy made by super.clone(). If that throws CloneNotSupportedException, the trace
     * is printed and null is returned, so callers must check for null.
     */
    @Override
    public TableCellBean clone() {
        try {
            return (TableCellBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
