/*
 * Tee colours, each with an integer code, a display name and an ARGB colour used for the label
 * strip. getTee turns a stored code back into its constant.
 */
package com.caldelio.helper.play.card;

import android.graphics.Color;

public enum TeeType {
    RED(1, "RED TEE",0xFFEB5A49),
    WHITE(2, "WHITE TEE",0xFFFFFFFF),
    BLUE(3, "BLUE TEE",0xFF0075A9),
    GOLD(4, "GOLDEN TEE",0xFFFAF446),
    BLACK(5, "BLACK TEE",0xFF000000),
    YELLOW(6, "YELLOW TEE",Color.YELLOW);

    private int code;

    private String name;

    private int color;

    TeeType(int code) {
        this.code = code;
    }

    TeeType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    TeeType(int code, String name, int color) {
        this.code = code;
        this.name = name;
        this.color = color;
    }

    public int getCode() {
        return code;
    }

    public int getColor() {
        return this.color;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Does a linear scan over all constants and returns null for an unknown code. WatchCardA then
     * shows the player's name cell without a tee label.
     */
    public static TeeType getTee(int code) {
        for (TeeType teeType : TeeType.values()) {
            if (teeType.code == code) {
                return teeType;
            }
        }
        return null;
    }
}
