/*
 * Orders hole scores in ascending order of their Serial strings, read as integers.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import java.util.Comparator;

public class ScoreSerialComparator implements Comparator<TeamMatchHoleScore> {

    @Override
    public int compare(TeamMatchHoleScore lhs, TeamMatchHoleScore rhs) {
        // The sign of the difference sets the order; "3" against "10" gives -7. A non-numeric
        // Serial throws NumberFormatException.
        return Integer.parseInt(lhs.Serial) - Integer.parseInt(rhs.Serial);
    }
}
