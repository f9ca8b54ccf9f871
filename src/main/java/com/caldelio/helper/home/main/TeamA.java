/*
 * Shows the my-teams screen by inflating its layout and setting its title; the rest comes from
 * BaseA and the layout.
 */
package com.caldelio.helper.home.main;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

public class TeamA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_a);
        title(R.string.text_my_teams);
    }
}
