/*
 * Shows the personal data statistics layout under its title string resource; the layout supplies
 * all the content.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

/**
 * 个人数据统计
 */
public class CareerStatA extends BaseA {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_stat_main);
        title(R.string.data_statistics);
    }
}
