/*
 * Builds a two-hole front nine with one player's strokes and putts, hands it to the score card
 * screen through intent extras, and checks the table's row count, its summed cells and its derived
 * green-in-regulation cells.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardActivityTest {

    /**
     * Reads the text of one table cell. Column 0 holds the row label, columns 1 and 2 hold the two
     * holes, and columns 3 and 4 hold OUT and TOT, as the assertions below use them.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** Rows: holes, par, then each player's strokes, putts and GIR (strokes - putts <= par - 2); OUT and TOT sum them. */
    @Test
    public void cardSumsTheNineAndMarksGreensInRegulation() {
        ArrayList<ResultGroupPlayers.HoleData> out = new ArrayList<>();
        ArrayList<ResultGroupScores.ScorecardItem> cards = new ArrayList<>();
        // Each entry is par, strokes and putts for one hole, whose serial is its index plus one.
        int[][] holes = {{4, 4, 2}, {3, 4, 1}};
        for (int i = 0; i < holes.length; i++) {
            ResultGroupPlayers.HoleData hole = new ResultGroupPlayers.HoleData();
            hole.Serial = i + 1;
            hole.Par = holes[i][0];
            out.add(hole);
            ResultGroupScores.ScorecardItem card = new ResultGroupScores.ScorecardItem();
            card.Serial = i + 1;
            card.Score = holes[i][1];
            card.Putting = holes[i][2];
            cards.add(card);
        }
        ResultGroupPlayers.PlayerData player = new ResultGroupPlayers.PlayerData();
        player.PlayerName = "张伟";
        ArrayList<ResultGroupPlayers.PlayerData> players = new ArrayList<>();
        players.add(player);
        HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scores = new HashMap<>();
        scores.put(0, cards);
        Intent intent = new Intent().putExtra("outHoles", out).putExtra("players", players).putExtra("scorecardsMap", scores);
        ScoreCardActivity activity = Robolectric.buildActivity(ScoreCardActivity.class, intent).setup().get();
        TableLayout table = activity.findViewById(R.id.tl_score_card);
        // Five rows: the holes row, the par row, then the one player's strokes, putts and GIR
        // rows.
        assertEquals(5, table.getChildCount());
        // Par 4 + 3 = 7 in the OUT column.
        assertEquals("7", cell(table, 1, 3));
        assertEquals("张伟", cell(table, 2, 0));
        // Strokes 4 + 4 = 8, and TOT equals OUT because only the front nine has holes.
        assertEquals("8", cell(table, 2, 3));
        assertEquals("8", cell(table, 2, 4));
        // Putts 2 + 1 = 3.
        assertEquals("3", cell(table, 3, 3));
        // Hole 1 gives 4 - 2 = 2, which is at most 4 - 2, so GIR is 1. Hole 2 gives 4 - 1 = 3,
        // which exceeds 3 - 2, so GIR is 0.
        assertEquals("1", cell(table, 4, 1));
        assertEquals("0", cell(table, 4, 2));
    }
}
