/*
 * Carries one score change for the given id: score, putt count, gc value and the cell type it
 * belongs to.
 */
package com.caldelio.helper.bean;

import android.support.annotation.NonNull;

public class ScoreChangedEvent {
    public String id;
    public int score;
    public int gc;
    public int putt;
    @TableCellBean.TextType
    public int branchType;

    /**
     * Arguments come as score, putt, gc, so putt is third and gc fourth, and textType is stored in
     * branchType.
     */
    public ScoreChangedEvent(@NonNull String id, int score, int putt, int gc, @TableCellBean.TextType int textType) {
        this.id = id;
        this.score = score;
        this.gc = gc;
        this.putt = putt;
        this.branchType = textType;
    }
}
