/*
 * Plain data holder: two public strings and two public ints, no methods.
 */
package com.caldelio.Smarthelper.career.tracerecord;

public class RecordInfoBean {
    public String type;
    public String dis;
    public int wheelLx;
    public int wheelType;
}
