/*
 * Callback interface for updating the screen with hole info, the record list and its adapter, the
 * gross score, track image scaling, bitmap load results, loading visibility, an added
 * GolfTrackView2 and a wheel picker; it extends ContextErrorCallback.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.graphics.Bitmap;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.ContextErrorCallback;

public interface TrackRebuildView extends ContextErrorCallback {

  public void onSetHoleInf(Hole _hole);

  public void onListView(TraceRecordAdapter adapter);

  public void onListViewData(List<TraceRecord> list, HoleScore holeScore);

  public void onHoleScore(int gross);

  /**
   * The two overloads differ only by the leading Bitmap, and TrackViewUtils calls this one with
   * null, so implementations must accept a null bitmap.
   */
  public void onTrackViewReduce(Bitmap bitmap, double recordX, double recordY, double centerRecordY, double recordWidth, double imageHeightRatio, double canvasWidth, double canvasHeight, double imageWidthRatio, ArrayList<ConnectPoint> canvasMatrixValues);

  public void onTrackViewReduce(double recordX, double recordY, double centerRecordY, double recordWidth, double imageHeightRatio, double canvasWidth, double canvasHeight, double imageWidthRatio, ArrayList<ConnectPoint> canvasMatrixValues);

  public void onBitmapSuccess();

  public void onBitmapFail();

  public void onFinishAlertFail();

  public void onHoleView(HoleScoreAdapter _holeAdapter, HoleScoreAdapter _holeCircleAdapter, String _timeRun, String _timeTeem);

  public void onLoadingView(int visibility);

  public void onAddTrackView(GolfTrackView2 golfTrackView2);

  public void onShowWheel(int type, int wheel, int wheelStart, int wheelEnd, int wheelIndex, int wheelMax);
}
