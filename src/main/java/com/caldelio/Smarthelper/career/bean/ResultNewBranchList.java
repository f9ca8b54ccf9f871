/*
 * Serializable result holder that bundles a course id with its lists of clubs, holes and result
 * strings in public fields.
 */
package com.caldelio.Smarthelper.career.bean;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;

import java.io.Serializable;
import java.util.List;

public class ResultNewBranchList implements Serializable {

    // 定义唯一标识符
    private static final long serialVersionUID = 1L;
    public String courseId;
    public List<Clubs> Clubs;
    public List<Branch> Holes;
    public List<String> Result;
}
