/*
 * Orders live scores by ascending Serial, computed by subtracting the two Serial values.
 */
package com.caldelio.Smarthelper.voo.live.track;

import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;

import java.util.Comparator;

public class LiveTrackComparator implements Comparator<LiveScore> {
    @Override
    public int compare(LiveScore lhs, LiveScore rhs) {
        return lhs.Serial - rhs.Serial;
    }
}
