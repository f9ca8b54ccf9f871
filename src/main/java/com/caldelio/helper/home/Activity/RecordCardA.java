/*
 * Hosts the score card screen. It adds a CareerMSCardMainF to R.id.fl_card only on a fresh start,
 * because after recreation the fragment manager restores the existing fragment and a second add
 * would stack a copy on top of it.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.CareerMSCardMainF;
import com.caldelio.helper.config.BaseA;

/*
    计分卡
*/

public class RecordCardA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_card_main);

        title(R.string.scorecard);

        if (savedInstanceState == null) {
            CareerMSCardMainF careerMSCardMainF=new CareerMSCardMainF();
            // commitNowAllowingStateLoss runs the transaction synchronously, so the fragment is
            // attached before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_card,careerMSCardMainF,null).commitNowAllowingStateLoss();
        }



    }


}
