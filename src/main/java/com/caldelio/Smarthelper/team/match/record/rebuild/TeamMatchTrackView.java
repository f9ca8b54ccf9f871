package com.caldelio.Smarthelper.team.match.record.rebuild;

/**
 * Marker type; adds nothing to the track rebuild presenter contract.
 */
public interface TeamMatchTrackView extends com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildPresenter {
}
