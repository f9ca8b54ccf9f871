/*
 * Screen that sets the live-match title and shows a VooMLiveMatchF fragment in its contentPanel
 * container.
 */
package com.caldelio.helper.home.drawer;

import android.os.Bundle;

import com.caldelio.Smarthelper.voo.live.VooMLiveMatchF;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;

public class LiveMatchA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_match);
        title(R.string.live_match);
        VooMLiveMatchF fragment = new VooMLiveMatchF();
        // replace runs on every onCreate, including after recreation, so contentPanel always gets
        // a fresh fragment instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment).commit();
    }
}
