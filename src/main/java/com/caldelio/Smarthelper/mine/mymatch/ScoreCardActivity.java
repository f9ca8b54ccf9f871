/*
 * Builds a golf scorecard as a TableLayout entirely in code: a hole header row, a Par row, then up
 * to three rows per player for strokes, putts and GIR. Holes, players and their cards come from
 * the Intent; when no players extra is given, loadScoreCards fills players from the cached match's
 * first group and asks the server for the cards. showTable then renders in two passes: once at
 * once, with names but empty cells, and again when the reply arrives. Each half only gets columns,
 * and an OUT or IN subtotal, when it has holes.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.mymatch.MyMatchCache;

/**
 * 记分卡：前9洞(OUT)、后9洞(IN)的Par与每位球员的杆数、推杆、GIR。
 * Extras: outHoles/inHoles (ArrayList of HoleData), players (ArrayList of PlayerData), scorecardsMap
 * (player index -> its ScorecardItems), hideGir, compactMode (no putts row). Without players, the
 * current match's first group is loaded from vooTour/getScoreCards.
 */
public class ScoreCardActivity extends BaseA {

    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;
    private List<ResultGroupPlayers.PlayerData> players;
    /**
     * Keyed by the player's position in players, not by PlayerId, so the map and the list must
     * stay in the same order.
     */
    private HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardsMap;
    private boolean hideGir;
    private boolean compactMode;
    private TableLayout table;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_card);
        title(R.string.score_card);
        table = findViewById(R.id.tl_score_card);
        outHoles = listOrEmpty((List<ResultGroupPlayers.HoleData>) getIntent().getSerializableExtra("outHoles"));
        inHoles = listOrEmpty((List<ResultGroupPlayers.HoleData>) getIntent().getSerializableExtra("inHoles"));
        players = (List<ResultGroupPlayers.PlayerData>) getIntent().getSerializableExtra("players");
        scorecardsMap = (HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>>) getIntent().getSerializableExtra("scorecardsMap");
        hideGir = getIntent().getBooleanExtra("hideGir", false);
        compactMode = getIntent().getBooleanExtra("compactMode", false);
        // The player list, and the score request's group and id list, all come from the first
        // group of the cached match.
        if (players == null) {
            loadScoreCards();
        }
        showTable();
    }

    private static <T> List<T> listOrEmpty(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * 记分员：从当前赛事的第一组读取球员，再请求记分卡
     */
    private void loadScoreCards() {
        // Both collections are replaced even when the cache yields nothing, so showTable always
        // finds non-null lists and then draws only the hole and Par rows.
        players = new ArrayList<>();
        scorecardsMap = new HashMap<>();
        MyMatchItem match = MyMatchCache.getInstance().load(this);
        if (match == null || match.GroupList == null || match.GroupList.isEmpty() || match.GroupList.get(0).Players == null) {
            return;
        }
        final List<Integer> ids = new ArrayList<>();
        for (MyMatchItem.PlayerInfo info : match.GroupList.get(0).Players) {
            ResultGroupPlayers.PlayerData p = new ResultGroupPlayers.PlayerData();
            p.PlayerId = info.PlayerId;
            p.PlayerName = info.PlayerName;
            players.add(p);
            ids.add(info.PlayerId);
        }
        VooTourAction.getInstance().getScoreCards(new NetworkCallback<ResultGroupScores>() {
            @Override
            public void onSuccess(ResultGroupScores data) {
                if (data == null || data.GroupScores == null) {
                    return;
                }
                for (ResultGroupScores.PlayerScoreData score : data.GroupScores) {
                    // The reply is matched back to a row through its PlayerId; indexOf gives the
                    // first row with that id, and scores for ids not in the group are dropped.
                    int index = ids.indexOf(score.PlayerId);
                    if (index >= 0 && score.ScorecardList != null) {
                        scorecardsMap.put(index, new ArrayList<>(score.ScorecardList));
                    }
                }
                // showTable rebuilds the whole table from the filled map; it is posted to the UI
                // thread because it touches views.
                runOnUiThread(() -> showTable());
            }
        }, match.GroupList.get(0).GroupId, ids);
    }

    private void showTable() {
        // Clearing first makes a second call replace the table instead of appending to it.
        table.removeAllViews();
        List<String> header = new ArrayList<>();
        List<String> pars = new ArrayList<>();
        header.add(getString(R.string.score_card_hole));
        pars.add("Par");
        addNine(header, pars, outHoles, "OUT");
        addNine(header, pars, inHoles, "IN");
        header.add("TOT");
        // TOT is the sum of both halves; for example front pars 4,3,5 and back pars 4,4 give OUT
        // 12, IN 8, TOT 20.
        pars.add(String.valueOf(sumPar(outHoles) + sumPar(inHoles)));
        addRow(header);
        addRow(pars);
        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            HashMap<Integer, ResultGroupScores.ScorecardItem> bySerial = new HashMap<>();
            if (scorecardsMap != null && scorecardsMap.get(i) != null) {
                for (ResultGroupScores.ScorecardItem item : scorecardsMap.get(i)) {
                    // Cards are indexed by hole Serial so each column finds its hole's item; if
                    // two items share a Serial, the later one wins.
                    bySerial.put(item.Serial, item);
                }
            }
            // A player without a name is labelled with its numeric id.
            addRow(playerRow(player.PlayerName != null ? player.PlayerName : String.valueOf(player.PlayerId), bySerial, 0));
            if (!compactMode) {
                addRow(playerRow(getString(R.string.score_card_putts), bySerial, 1));
            }
            if (!hideGir) {
                addRow(playerRow("GIR", bySerial, 2));
            }
        }
    }

    /**
     * Appends one column per hole plus a subtotal column labelled total; an empty half adds
     * nothing, so header and Par rows keep the same number of cells as the player rows.
     */
    private static void addNine(List<String> header, List<String> pars, List<ResultGroupPlayers.HoleData> holes, String total) {
        if (holes.isEmpty()) {
            return;
        }
        for (ResultGroupPlayers.HoleData hole : holes) {
            header.add(String.valueOf(hole.Serial));
            pars.add(String.valueOf(hole.Par));
        }
        header.add(total);
        pars.add(String.valueOf(sumPar(holes)));
    }

    private static int sumPar(List<ResultGroupPlayers.HoleData> holes) {
        int sum = 0;
        for (ResultGroupPlayers.HoleData hole : holes) {
            sum += hole.Par;
        }
        return sum;
    }

    /**
     * kind 0 = 杆数, 1 = 推杆, 2 = GIR（杆数-推杆 <= Par-2 记为1）
     */
    private List<String> playerRow(String name, HashMap<Integer, ResultGroupScores.ScorecardItem> bySerial, int kind) {
        List<String> row = new ArrayList<>();
        row.add(name);
        int total = addPlayerNine(row, outHoles, bySerial, kind);
        total += addPlayerNine(row, inHoles, bySerial, kind);
        row.add(String.valueOf(total));
        return row;
    }

    /**
     * Mirrors addNine's columns for one player: a cell per hole and a subtotal, returning that
     * subtotal so playerRow can add the halves into the last column.
     */
    private static int addPlayerNine(List<String> row, List<ResultGroupPlayers.HoleData> holes,
                                     HashMap<Integer, ResultGroupScores.ScorecardItem> bySerial, int kind) {
        if (holes.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (ResultGroupPlayers.HoleData hole : holes) {
            ResultGroupScores.ScorecardItem item = bySerial.get(hole.Serial);
            // A hole with no card, or a Score of zero or less, counts as not played: its cell
            // stays blank and adds nothing to the subtotal.
            if (item == null || item.Score <= 0) {
                row.add("");
                continue;
            }
            // For GIR a hole counts 1 when strokes minus putts is at most Par minus 2; for example
            // Par 4 with 4 strokes and 2 putts gives 2 <= 2, so 1, while 5 strokes and 2 putts
            // gives 3 > 2, so 0.
            int value = kind == 0 ? item.Score : kind == 1 ? item.Putting
                    : (item.Score - item.Putting <= hole.Par - 2 ? 1 : 0);
            sum += value;
            row.add(String.valueOf(value));
        }
        row.add(String.valueOf(sum));
        return sum;
    }

    /**
     * Every cell becomes a centred TextView with the same padding, so the columns line up across
     * rows.
     */
    private void addRow(List<String> cells) {
        TableRow row = new TableRow(this);
        for (String cell : cells) {
            TextView tv = new TextView(this);
            tv.setText(cell);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(12, 8, 12, 8);
            row.addView(tv);
        }
        table.addView(row);
    }
}
