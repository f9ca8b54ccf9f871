/*
 * Holds a Result string list together with a single Code string.
 */
package com.caldelio.Smarthelper.mine.bean;

import java.util.List;

public class ResultBindCodeBean {
    public List<String> Result;
    public String Code;
}
