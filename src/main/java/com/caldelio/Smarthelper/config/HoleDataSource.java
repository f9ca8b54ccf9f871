/*
 * Reads cached course data for play. It picks the tee to use for a hole, builds a round's ordered
 * hole list from the outward and inward branches of a cached course, and turns lists of raw
 * coordinates into ConnectPoint objects. The hole list comes from BranchCacheHelper, so nothing is
 * loaded for a course that was never cached.
 */
package com.caldelio.Smarthelper.config;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class HoleDataSource implements TeeInfoLoader {

    @Override
    public TeeInfo getTeeInfo(Hole currHole) {
        // Prefers the first tee whose type is "3" and falls back to the first tee. A null or empty
        // list, or a null type met before a match, throws, and the method returns null.
        try {
            List<TeeInfo> teeMap = currHole.Tee;
            for (int i = 0; i < teeMap.size(); i++) {
                if (teeMap.get(i).type.equals("3")) {
                    return teeMap.get(i);
                }
            }
            return teeMap.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * courseId only selects the cached course. Holes come from the branch matching
     * outBranchId first, then the one matching inBranchId. Returns null when nothing is cached.
     */
    @Override
    public List<Hole> loadHoles(Context context, String courseId, String outBranchId, String inBranchId) {
        ResultBranchList resultBranchList = BranchCacheHelper.newInstance().getLocalBranch(courseId);
        if (resultBranchList == null) {
            return null;
        }
        List<Branch> branchs = resultBranchList.Holes;

        List<Branch> frontBranch = new ArrayList<>();
        int size = branchs.size();
        // Only the first branch with a matching id is taken; an id that matches nothing leaves
        // that half out.
        for (int i = 0; i < size; i++) {
            Branch branch = branchs.get(i);
            if (branch.BranchId.equals(outBranchId)) {
                frontBranch.add(branch);
                break;
            }
        }
        int size2 = branchs.size();
        for (int j = 0; j < size2; j++) {
            Branch branch = branchs.get(j);
            if (branch.BranchId.equals(inBranchId)) {
                frontBranch.add(branch);
                break;
            }
        }

        // Example: an outward branch of 9 holes and an inward branch of 9 give 18 holes, outward
        // first. If both ids are equal, that branch is added twice.
        List<Hole> holes = new ArrayList<>();
        for (Branch branch : frontBranch) {
            List<Hole> hole = branch.Hole;
            holes.addAll(hole);
        }
        return holes;
    }

    public ArrayList<ConnectPoint> toConnectPoints(List<List<Float>> HolePoints) {
        ArrayList<ConnectPoint> connectPoints = new ArrayList<>();
        // Each inner list is copied value by value, in order, and becomes one ConnectPoint.
        for (int i = 0; i < HolePoints.size(); i++) {
            List<Float> ff = HolePoints.get(i);
            int size = ff.size();
            List<Float> one = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                Float aFloat = ff.get(j);
                if (j % 2 == 0) {
                    one.add(aFloat);
                }else{
                    one.add(aFloat);
                }
            }
            connectPoints.add(ConnectPoint.fromPoints(one));
        }
        return connectPoints;
    }
}
