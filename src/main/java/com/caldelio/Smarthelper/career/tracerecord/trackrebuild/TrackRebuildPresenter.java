/*
 * Declares presenter operations with no implementation here: selecting and stepping between holes,
 * loading a hole's track, recording and revoking shots, and scoring.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import java.util.List;

import app.util.ParamsInitializer;

public interface TrackRebuildPresenter extends ParamsInitializer {

  public void doRemoveTag();

  public void doLoadCurrentHoleTrack(int hole);

  public void setCurrentHole(int holeIndex);

  public void doQuickHole(int holeIndex, int hitsTotal);

  public void doBack();

  public List<String> getFagan();

  public void doNextHole();

  public void doLastHole();

  public void doGetCurrentPointFromItem(int position);

  /**
   * values is varargs, so a caller may pass any number of floats, including none.
   */
  public void doRecord(int index, float... values);

  public void doGetCurrentPoint();

  public void setUpQuickHole();

  public void doUpdateRecordDistance();

  public void doScore(boolean isGreenHit, int hitsChecked, int hitsTotal, int penalties,
                      int puttTotal);

  public void doRevokeRecord();
}
