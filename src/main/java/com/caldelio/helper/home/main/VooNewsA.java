/*
 * Shows the news screen, whose layout declares a HomeNewsF. The activity keeps a reference to that
 * fragment and resets a static field of HomeNewsF when it is destroyed.
 */
package com.caldelio.helper.home.main;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.home.HomeNewsF;
import com.caldelio.helper.config.BaseA;

public class VooNewsA extends BaseA {
    public HomeNewsF newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voo_news_a);

        // Looked up after setContentView, since the layout's fragment exists only once the layout
        // is inflated; the result is null if no fragment has that id.
        newsFragment = (HomeNewsF) getSupportFragmentManager().findFragmentById(R.id.fragmentNews);

        title(R.string.text_news);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is static and so shared across instances; it is set to null here so it holds
        // no value past this screen's lifetime.
        HomeNewsF.tabIndicator = null;
    }
}
