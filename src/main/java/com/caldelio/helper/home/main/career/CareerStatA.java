package com.caldelio.helper.home.main.career;

import android.os.Bundle;

import com.caldelio.helper.config.BaseA;

public class CareerStatA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492931);
        title(2131820935);
    }
}
