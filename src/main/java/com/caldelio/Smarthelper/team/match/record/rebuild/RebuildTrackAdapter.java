/*
 * Extends PlayBallTrackRecordAdapter so callers can fetch the view for any row and swap in a new
 * list of trace records.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.view.View;
import android.widget.ListView;

import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordAdapter;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import java.util.List;

public class RebuildTrackAdapter extends PlayBallTrackRecordAdapter {
    public RebuildTrackAdapter(TraceRecordAdapter traceRecordAdapter) {
        super(traceRecordAdapter);
    }

    /**
     * Returns the live child when the index is on screen. For example, first visible 4 with 3
     * children covers rows 4–6, so row 5 maps to child 1. Any other row gets a detached view from
     * getView with no view to recycle.
     */
    public View getRowView(int index, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        View view;
        if (index >= first && index <= last) {
            view = listView.getChildAt(index - first);
        } else {
            view = this.getView(index, null, listView);
        }

        return view;
    }

    /**
     * Sets recordInfo and size together so they stay in step, then notifies the list to redraw.
     */
    public void updateRecords(List<TraceRecord> recordList, TeamMatchHoleScore teamMatchHoleScore) {
        this.recordInfo = recordList;
        this.size = recordInfo.size();
        this.notifyDataSetChanged();
    }
}
