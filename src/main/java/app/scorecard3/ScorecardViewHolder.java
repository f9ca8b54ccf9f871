/*
 * Caches a stats row's TextView so that StatsAdapter can reuse rows.
 */
package app.scorecard3;

import android.widget.TextView;

public class ScorecardViewHolder {
	public TextView textView;

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
}
