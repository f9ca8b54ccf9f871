package com.caldelio.Smarthelper.config;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;

import java.util.List;

/**
 * loadHoles builds holes from a JSON string, and getTeeInfo reads one hole.
 */
public interface TeeInfoLoader {
    TeeInfo getTeeInfo(Hole hole);

    List<Hole> loadHoles(Context context, String holesJson, String format, String userId);
}
