package com.caldelio.helper.home.main;

import android.os.Bundle;

import com.caldelio.helper.config.BaseA;

public class TeamA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493053);
        title(2131822371);
    }
}
