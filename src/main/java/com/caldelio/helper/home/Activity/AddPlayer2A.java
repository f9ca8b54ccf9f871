/*
 * Collects up to three player names for a match and submits them. The match id and the "num" count
 * come from the launching intent, and num decides which input rows are hidden. On save, the
 * trimmed non-empty names are gathered and sent with the current player's id through
 * RequestManager.addMatchPlayers, and AddPlayersCallback handles the reply.
 */
package com.caldelio.helper.home.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmarthelperConfig;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.common.util.ToastUtil;
import com.caldelio.helper.action.RequestManager;
import com.caldelio.helper.bean.AddMatchPlayers;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加队员
 */
public class AddPlayer2A extends BaseA implements SmarthelperConfig {
    private EditText etOne;
    private EditText etTwo;
    private EditText etThree;
    private List<String> playerNames;
    private int playerCount;
    private String matchId;
    private InputMethodManager inputMethodManager;
    /**
     * Guards against repeated saves. It starts true and a save tap sets it false. In this class it
     * returns to true only when no name was entered.
     */
    private boolean submitting = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player2);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        title(R.string.add_player);
        action(R.drawable.ic_bar_home, this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ll_content).setOnClickListener(this);
        playerNames = new ArrayList<String>();
        // Without a "num" extra the count is 0 and all three rows stay visible.
        playerCount = getIntent().getIntExtra("num", 0);
        matchId = getIntent().getStringExtra("match_id");
        EditText etOne = (EditText) findViewById(R.id.et_one);
        this.etOne = etOne;
        EditText etTwo = (EditText) findViewById(R.id.et_two);
        this.etTwo = etTwo;
        EditText etThree = (EditText) findViewById(R.id.et_three);
        this.etThree = etThree;
        // num 2 hides the third row, and num 3 hides both the second and the third, leaving only
        // the first. Hidden fields are still read on save.
        if (playerCount > 1) {
            findViewById(R.id.tv_three).setVisibility(View.INVISIBLE);
            this.etThree.setVisibility(View.INVISIBLE);
        }
        if (playerCount == 3) {
            findViewById(R.id.tv_two).setVisibility(View.INVISIBLE);
            this.etTwo.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_content:
                // One field's window token is enough to dismiss the keyboard, since all the fields
                // share the activity's window.
                inputMethodManager.hideSoftInputFromWindow(etOne.getWindowToken(), 0);
                break;
            case R.id.bt_save:
                if (!submitting) {
                    return;
                }
                submitting = false;
                Analytics.getInstance().getMessage(this,null,"2012.10.03");
                // Example: the fields "Tom", "  " and " Ann " give the list [Tom, Ann]; entries
                // that are blank after trimming are skipped.
                String name = etOne.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    playerNames.add(name);
                }
                name = etTwo.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    playerNames.add(name);
                }
                name = etThree.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    playerNames.add(name);
                }
                if (playerNames.size() == 0) {
                    ToastUtil.show(this, "请填写球员名称");
                    // Re-arms the save guard so the user can enter a name and tap save again.
                    submitting = true;
                    return;
                }
                // mPlayer is inherited from BaseA; its Id goes into the request along with the
                // match id and the names.
                RequestManager.getInstance().addMatchPlayers(this, new AddMatchPlayers(mPlayer.Id, matchId, playerNames), new AddPlayersCallback(this));
                break;
            case R.id.title_user_iv:
                // Returns to NewHomeA and closes this screen.
                startActivity(new Intent(this, NewHomeA.class));
                finish();
                break;
            default:
                break;
        }
    }
}
