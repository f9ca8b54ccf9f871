package com.caldelio.Smarthelper.team.match.record.rebuild;

import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildBaseView;

/**
 * Marker type; adds nothing to TrackRebuildBaseView.
 */
public interface TeamMatchTrackView extends TrackRebuildBaseView {
}
