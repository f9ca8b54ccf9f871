/*
 * Static helper that forwards every track-reduction value unchanged to onTrackViewReduce, choosing
 * the Bitmap overload with a null bitmap and passing the untyped list as is.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import java.util.ArrayList;

public final class TrackViewUtils {

  public static void reduceTrack(TrackRebuildView view, double recordX, double recordY, double centerRecordY, double recordWidth, double imageHeightRatio, double canvasWidth, double canvasHeight, double imageWidthRatio, ArrayList canvasMatrixValues) {
    view.onTrackViewReduce(null, recordX, recordY, centerRecordY, recordWidth, imageHeightRatio, canvasWidth, canvasHeight, imageWidthRatio, canvasMatrixValues);
  }
}
