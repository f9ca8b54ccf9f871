/*
 * Wraps a list of FailTaskBean objects in one Serializable object.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class FailTaskListBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<FailTaskBean> failTasks;

    public FailTaskListBean(List<FailTaskBean> failTasks) {
        // Keeps the caller's list itself, not a copy, so changes to it show through.
        this.failTasks = failTasks;
    }
}
