/*
 * Collects the players of a new multiplayer match and hands them back by EventBus. The list starts
 * from the existingPlayers extra and grows by one guest per typed name, up to MAX_PLAYERS in
 * total. Confirming posts a PlayersConfirmedEvent and closes the screen, so the receiver must
 * already be subscribed when this screen opens.
 */
package com.caldelio.Smarthelper.playball.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.BaseA;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人比赛：确认球员（已选球员列表，按姓名添加球员，最多 4 人），确认后把球员列表交回打球页。
 */
public class CreateMatchV2Activity extends BaseA {

    /**
     * The cap counts the players passed in as well as those added here.
     */
    public static final int MAX_PLAYERS = 4;

    /** Posted on confirm with the players of the new match (the user first). */
    public static class PlayersConfirmedEvent {
        public final List<Players> players;

        public PlayersConfirmedEvent(List<Players> players) {
            this.players = players;
        }
    }

    private final ArrayList<Players> players = new ArrayList<>();
    private LinearLayout playerList;
    private EditText nameEdit;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_match_v2);
        title(R.string.create_match_title);
        ArrayList<Players> existing = (ArrayList<Players>) getIntent().getSerializableExtra("existingPlayers");
        // The existing players are copied in their Intent order, so whoever came first there stays
        // first.
        if (existing != null) players.addAll(existing);
        ((TextView) findViewById(R.id.tv_course)).setText(getIntent().getStringExtra("courseName"));
        playerList = (LinearLayout) findViewById(R.id.ll_players);
        nameEdit = (EditText) findViewById(R.id.et_player_name);
        // Both buttons are routed to this activity's onClick.
        findViewById(R.id.btn_add_player).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        showPlayers();
    }

    private void showPlayers() {
        // The list is redrawn whole on each change, one TextView per player.
        playerList.removeAllViews();
        for (Players p : players) {
            TextView row = new TextView(this);
            row.setText(p.Name);
            row.setPadding(0, 16, 0, 16);
            playerList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_add_player) {
            // The name is trimmed, so input of only spaces is rejected as empty; the same name can
            // still be added twice.
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToastText(this, getString(R.string.please_enter_playername));
            } else if (players.size() >= MAX_PLAYERS) {
                ToastUtils.showToastText(this, "参赛人数已满");
            } else {
                // The new player gets the typed name with the other two constructor values empty.
                players.add(new Players("", name, ""));
                nameEdit.setText("");
                showPlayers();
            }
        } else if (v.getId() == R.id.btn_confirm) {
            // The event carries a copy of the list, not the field itself.
            EventBus.getDefault().post(new PlayersConfirmedEvent(new ArrayList<>(players)));
            finish();
        }
    }
}
