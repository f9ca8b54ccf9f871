/*
 * Shows one edit screen filled with the stored player's course number. onCreate sets the layout
 * and title, loads the player, and then initView fills the clearable edit field and puts the
 * cursor after the text.
 */
package com.caldelio.Smarthelper.mine;

import android.os.Bundle;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.widgets.CustomClearEditText;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;

import app.account.PlayerStore;

public class MineMCourseNoA extends BaseA {
    public CustomClearEditText courseNoEdit;
    public Player player;

    /**
     * 进行成员变量初始化
     */
    public final void initView() {
        courseNoEdit = findViewById(R.id.change_personal_data_edit);
        courseNoEdit.setText(player.CourseNo);
        courseNoEdit.setSelection(player.CourseNo.length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_m_mine_coursenum);

        title(R.string.mine_courseno);

        // initView reads player.CourseNo, so the player has to be loaded before it runs.
        player = PlayerStore.load(this);

        initView();
    }
}
