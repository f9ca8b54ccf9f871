/*
 * Shows the news screen. Its HomeNewsF is declared in the layout and is looked up by id right
 * after setContentView.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.home.HomeNewsF;
import com.caldelio.helper.config.BaseA;

/**
 * 资讯
 */
public class VooNewsA extends BaseA {
    HomeNewsF newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voo_news);
        // The lookup only works after setContentView has inflated the layout that declares the
        // fragment.
        newsFragment = (HomeNewsF) getSupportFragmentManager().findFragmentById(R.id.news_f);
        title(R.string.voonews);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field means it holds no reference that outlives this activity.
        HomeNewsF.instance = null;
    }

}
