/*
 * Hosts the course-guides screen, whose fragment reports in through FragmentCallback. On that call
 * the activity casts it to VooMStrategyF, starts its page load and logs an event.
 */
package com.caldelio.helper.home.main;

import app.news.FragmentCallback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.VooMStrategyF;
import com.caldelio.helper.config.BaseA;

public class StrategyA extends BaseA implements FragmentCallback {

    /**
     * The cast below assumes the fragment passed in is a VooMStrategyF; any other type throws
     * ClassCastException.
     */
    @Override
    public void onFragment(Fragment fragment) {
        ((VooMStrategyF) fragment).loadPage();

        // Logs a fixed event code through the registry's event-log action, after the page load has
        // been started.
        ActionRegistry.getEventLogAction().getMessage(this, null, "2003.02");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_strategy_a);
        title(R.string.text_course_guides);
    }
}
