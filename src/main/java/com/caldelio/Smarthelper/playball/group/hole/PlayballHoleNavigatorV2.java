/*
 * Tracks which hole of which branch is current and moves that position forward, backward or
 * directly to a chosen hole, wrapping around at both ends of the branch list that the fairway map
 * manager holds. Each move first clears the highlight on the old hole in the quick-pick lists,
 * then changes the two indices, then pushes them through syncIndices. That step updates the map
 * manager and the GPS coordinator, reads the hole's name and par, and fires the callbacks. The map
 * manager must already have a branch list, or the moves stop before changing anything.
 */
package com.caldelio.Smarthelper.playball.group.hole;

import android.app.Activity;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;

import java.util.List;

/**
 * 球洞切换导航管理类
 * 负责 nextHole / prevHole / quickSwitch 逻辑，以及球洞名称刷新
 * 管理 currentBranchIndex / currentHoleIndex 状态
 */
public class PlayballHoleNavigatorV2 {

    /**
     * Host hooks: the onPresenter methods fire before the indices change, while onHoleSwitched and
     * onGpsResetToBlue fire last, after the map, GPS and name are already updated.
     */
    public interface HoleCallback {
        void onGpsResetToBlue();
        void onHoleSwitched(int branchIndex, int holeIndex);
        void onHoleNameUpdated(String holeName, String parText);
        void onRecordHoleUpdated(String holeName, String parText);
        void onPresenterNextHole();
        void onPresenterLastHole();
        void onPresenterQuickHole(int quickNo, int quickMenu);
    }

    private static final String TAG = "PlayballV2.Hole";

    private final Activity activity;
    private final HoleCallback callback;
    private final PlayballFairwayMapManagerV2 mapManager;
    private final PlayballGpsCoordinatorV2 gpsCoordinator;

    /**
     * Zero-based indices: the branch index points into mapManager.getBranchList() and the hole
     * index into that branch's Hole list.
     */
    private int currentBranchIndex = 0;
    private int currentHoleIndex = 0;
    /**
     * Quick-pick rows whose highlighted flag marks the current hole; the front list serves branch
     * 0 and the behind list serves any other branch.
     */
    private List<HoleRow> holeNameFront;
    private List<HoleRow> holeNameBehind;

    public PlayballHoleNavigatorV2(Activity activity, HoleCallback callback,
                                   PlayballFairwayMapManagerV2 mapManager,
                                   PlayballGpsCoordinatorV2 gpsCoordinator) {
        this.activity = activity;
        this.callback = callback;
        this.mapManager = mapManager;
        this.gpsCoordinator = gpsCoordinator;
    }

    // ---- 状态同步到 mapManager 和 gpsCoordinator ----

    private void syncIndices() {
        // Map and GPS are updated before updateHoleName, which reads the same branch list, so
        // listeners see the new indices everywhere by the time onHoleSwitched runs.
        mapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
        mapManager.setCurrentHoleList();
        gpsCoordinator.updateCurrentHole(currentBranchIndex, currentHoleIndex);
        updateHoleName(currentBranchIndex, currentHoleIndex);
        callback.onHoleSwitched(currentBranchIndex, currentHoleIndex);
        callback.onGpsResetToBlue();
    }

    public int getCurrentBranchIndex() {
        return currentBranchIndex;
    }

    public int getCurrentHoleIndex() {
        return currentHoleIndex;
    }

    // ---- 切换球洞 ----

    public void nextHole() {
        callback.onPresenterNextHole();
        rebuildQuickData();

        List<Branch> branchList = mapManager.getBranchList();
        // The presenter callback and highlight clearing have already run at this point, even when
        // there is no branch list and the indices stay unchanged.
        if (branchList == null) return;

        // Last hole of the last branch wraps to the start; with two branches of 9 holes, (1,8)
        // becomes (0,0).
        if (currentBranchIndex == branchList.size() - 1 && currentHoleIndex == branchList.get(currentBranchIndex).Hole.size() - 1) {
            currentBranchIndex = 0;
            currentHoleIndex = 0;
        } else if (currentBranchIndex <= branchList.size() - 1 && currentHoleIndex < branchList.get(currentBranchIndex).Hole.size() - 1) {
            currentHoleIndex = currentHoleIndex + 1;
        } else if (currentBranchIndex < branchList.size() - 1 && currentHoleIndex == branchList.get(currentBranchIndex).Hole.size() - 1) {
            currentBranchIndex = currentBranchIndex + 1;
            currentHoleIndex = 0;
        }
        syncIndices();
        new StringBuilder().append("nextHole: branch=").append(currentBranchIndex).append(", hole=")
                .append(currentHoleIndex);
    }

    public void prevHole() {
        callback.onPresenterLastHole();
        rebuildQuickData();

        List<Branch> branchList = mapManager.getBranchList();
        if (branchList == null) return;

        // Going back from the very first hole wraps to the last hole of the last branch; with two
        // 9-hole branches, (0,0) becomes (1,8).
        if (currentBranchIndex == 0 && currentHoleIndex == 0) {
            currentBranchIndex = branchList.size() - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else if (currentBranchIndex > 0 && currentHoleIndex == 0) {
            currentBranchIndex = currentBranchIndex - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else {
            currentHoleIndex = currentHoleIndex - 1;
        }
        syncIndices();
        new StringBuilder().append("prevHole: branch=").append(currentBranchIndex).append(", hole=")
                .append(currentHoleIndex);
    }

    // ---- 快速选洞 ----

    public void quickSwitch(int quickMenu, int quickNo) {
        // Clears the old highlight before the indices are overwritten, because rebuildQuickData
        // uses the current indices to find the row.
        rebuildQuickData();
        currentBranchIndex = quickMenu;
        currentHoleIndex = quickNo;

        // quickNo must be a valid row index in the chosen list; when quickMenu is 0 but the front
        // list is null, the behind list is used.
        if (quickMenu == 0 && holeNameFront != null) {
            holeNameFront.get(quickNo).highlighted = true;
        } else if (holeNameBehind != null) {
            holeNameBehind.get(quickNo).highlighted = true;
        }

        callback.onPresenterQuickHole(quickNo, quickMenu);
        syncIndices();
        new StringBuilder().append("quickSwitch: branch=").append(currentBranchIndex).append(", hole=")
                .append(currentHoleIndex);
    }

    // ---- 快速选洞列表 ----

    public void rebuildQuickData() {
        if (currentBranchIndex == 0 && holeNameFront != null
                && currentHoleIndex < holeNameFront.size()) {
            holeNameFront.get(currentHoleIndex).highlighted = false;
        } else if (holeNameBehind != null && currentHoleIndex < holeNameBehind.size()) {
            holeNameBehind.get(currentHoleIndex).highlighted = false;
        }
    }

    /**
     * Sets only the fields; the map, GPS, names and callbacks are not updated until a later move
     * calls syncIndices.
     */
    public void setCurrentHole(int branchIndex, int holeIndex) {
        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;
    }

    public void setHoleNameData(List<HoleRow> front, List<HoleRow> behind) {
        this.holeNameFront = front;
        this.holeNameBehind = behind;
    }

    // ---- 球洞名称 ----

    public void updateHoleName(int branchIndex, int holeIndex) {
        List<Branch> branchList = mapManager.getBranchList();
        if (branchList == null) return;

        // Both indices must be in range; a HolePar of 4 gives the text "PAR 4", which is sent to
        // both the hole-name and record listeners.
        Hole hole = branchList.get(branchIndex).Hole.get(holeIndex);
        String holeName = hole.HoleName;
        String parText = "PAR " + hole.HolePar;

        callback.onHoleNameUpdated(holeName, parText);
        callback.onRecordHoleUpdated(holeName, parText);
    }
}
