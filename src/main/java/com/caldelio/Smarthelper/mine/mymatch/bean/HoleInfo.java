/*
 * Serializable value for one hole, holding its number, its par and a display name.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;

public class HoleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String HoleName;
    public int HoleNo;
    public int Par;

    public HoleInfo() {
    }

    public HoleInfo(int holeNo, int par) {
        this.HoleNo = holeNo;
        this.Par = par;
        // The name is "A" followed by the number, so hole 7 becomes "A7". The no-arg constructor
        // leaves HoleName null and both ints at 0.
        this.HoleName = "A" + holeNo;
    }
}
