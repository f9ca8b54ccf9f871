/*
 * Callbacks for a page change by position and a card tap by index.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

public interface ScoreCardListener {
	void onPagerSelected(int position);
	void onCardClick(int index);
}
