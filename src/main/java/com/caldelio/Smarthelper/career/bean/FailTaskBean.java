/*
 * Records one failed task for a match, named by match id, task type and special key.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class FailTaskBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String matchId;
    public String taskType;
    public String specialKey;

    /**
     * Leaves all three fields null.
     */
    public FailTaskBean() {

    }

    public FailTaskBean(String matchId, String taskType, String specialKey) {
        this.matchId = matchId;
        this.taskType = taskType;
        this.specialKey = specialKey;

    }
}
