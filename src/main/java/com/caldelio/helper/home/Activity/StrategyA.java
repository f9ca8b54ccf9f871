/*
 * Sets up the strategy screen and serves as the FragmentCallback through which a strategy fragment
 * reports itself, so that its data is loaded.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.Smarthelper.voo.FragmentCallback;
import com.caldelio.Smarthelper.voo.VooMStrategyF;
import com.caldelio.helper.config.BaseA;

/*
    策略
*/

public class StrategyA extends BaseA implements FragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);

        title(R.string.strategy);
    }


    /**
     * The fragment is cast to VooMStrategyF, so only that type may be passed here. It loads its
     * data first, and the analytics event is logged afterwards.
     */
    @Override
    public void onStrategyFragment(Fragment f) {
        ((VooMStrategyF)f).loadData();

        //策略
        Analytics.getInstance().getMessage(StrategyA.this, null, "2003.02");
    }
}
