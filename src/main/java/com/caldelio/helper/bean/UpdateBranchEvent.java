/*
 * Carries the outcome of a per-hole score update: two change values for the out and in halves,
 * plus the group match and the single match it applies to. Either match may be null. The BRANCH_
 * constants name the kinds of change: unchanged, changed, added, deleted, and an in score of zero
 * moved to the out side.
 */
package com.caldelio.helper.bean;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.caldelio.Smarthelper.career.bean.MatchScore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 每洞成绩更新后，触发更新的事件
 */

public class UpdateBranchEvent {
    /**
     * 成绩没有发生改变
     */
    public static final int BRANCH_ORI = 0;

    /**
     * 成绩发生了改变
     */
    public static final int BRANCH_CHANGED = 1;

    /**
     * 增加了成绩
     */
    public static final int BRANCH_ADD = 2;

    /**
     * 入洞成绩为0，需要改到outScore（已出洞成绩）里面并且自己的组也改动
     */
    public static final int BRANCH_IN_TO_OUT = 3;

    /**
     * 删除了成绩
     */
    public static final int BRANCH_DELETE = -1;

    /**
     * Source-only IntDef: lint limits marked ints to the five BRANCH_ values, and nothing of it is
     * kept at run time.
     */
    @IntDef({BRANCH_ORI, BRANCH_CHANGED, BRANCH_ADD, BRANCH_DELETE, BRANCH_IN_TO_OUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BranchChanged {

    }

    //出洞变化
    private int outChanged;

    //入洞变化
    private int inChanged;

    @Nullable
    private ResultGroupMatch groupMatch;

    @Nullable
    private MatchScore singleMatch;

    /**
     * Stores the arguments as given with no checks, so a caller may pass a group match, a single
     * match, both or neither.
     */
    public UpdateBranchEvent(@Nullable ResultGroupMatch groupMatch, @Nullable MatchScore singleMatch, int outChanged, int inChanged) {
        this.groupMatch = groupMatch;
        this.singleMatch = singleMatch;
        this.outChanged = outChanged;
        this.inChanged = inChanged;
    }

    /**
     * Returns null whenever the constructor was given null.
     */
    @Nullable
    public ResultGroupMatch getGroupMatch() {
        return groupMatch;
    }

    public int getInChanged() {
        return inChanged;
    }

    public int getOutChanged() {
        return outChanged;
    }

    @Nullable
    public MatchScore getSingleMatch() {
        return singleMatch;
    }
}
