/*
 * Wraps one result string in a list.
 */
package com.caldelio.Smarthelper.career.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean {
    List<String> Result;

    public ResultBean(String result) {
        // A null argument gives a one-element list holding null.
        Result = new ArrayList<String>();
        Result.add(result);
    }
}
