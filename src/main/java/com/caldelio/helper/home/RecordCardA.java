/*
 * Shows the scorecard screen and places CareerMSCardMainF in the fl_card container.
 */
package com.caldelio.helper.home;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.CareerMSCardMainF;
import com.caldelio.helper.config.BaseA;

/**
 * 计分卡
 */
public class RecordCardA extends BaseA {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_card_main);
		title(R.string.scorecard);
		
		// Only a fresh create adds the fragment; after recreation the fragment manager restores
		// the existing one, so no second copy is added.
		if (savedInstanceState == null) {
			CareerMSCardMainF fragment = new CareerMSCardMainF();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_card, fragment).commit();
		}
	}
}
