/*
 * Shows the career-stats screen by inflating its layout and setting its title; its content comes
 * from the layout and BaseA.
 */
package com.caldelio.helper.home.main.career;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

public class CareerStatA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_career_stat_a);
        title(R.string.text_career_stats);
    }
}
