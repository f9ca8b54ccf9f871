/*
 * Extends the track rebuild view contract with one callback that gives the view the records to
 * display along with the current hole's score.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import java.util.List;

public interface TeamMatchRecordCallback extends TrackRebuildView {
    void onListViewData(List<TraceRecord> displayRecords, TeamMatchHoleScore currentScore);
}
