/*
 * Carries the number of a saved order with the result list.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultSaveOrder {
    public String OrderNo;
    public List<String> Result;
}
