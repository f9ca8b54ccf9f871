package com.caldelio.Smarthelper.config;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;

import java.util.List;

/**
 * loadHoles builds a course's holes from its cached out and in branches, and getTeeInfo reads one hole.
 */
public interface TeeInfoLoader {
    TeeInfo getTeeInfo(Hole hole);

    List<Hole> loadHoles(Context context, String courseId, String outBranchId, String inBranchId);
}
