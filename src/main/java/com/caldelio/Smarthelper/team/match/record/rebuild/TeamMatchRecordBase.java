/*
 * Supplies do-nothing defaults for the record screen's delete and track-switch hooks. currentHole
 * holds a hole number, and both record-list getters return null unless a subclass overrides them.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import com.caldelio.Smarthelper.career.bean.TraceRecord;

import java.util.List;

public class TeamMatchRecordBase {
    /**
     * 当前球洞
     */
    public int currentHole;

    /**
     * Operation of delete current rod
     */
    public void delOneScore() {
    }

    public void goToTrack() {
    }

    public List<TraceRecord> getTrackRecordList() {
        return null;
    }

    public List<TraceRecord> getTrackFakeRecordList() {
        return null;
    }
}
