/*
 * Pairs one hole's server score with its list of server shot records.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ServerHoleScore implements Serializable {
    private static final long serialVersionUID = 1L;

    public ServerScore Score;

    public List<ServerTraceRecord> Track;
}
