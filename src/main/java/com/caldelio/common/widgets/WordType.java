/*
 * Draws its text in a typeface loaded from a font file in the app's assets.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WordType extends TextView {

	public Context context;
	
	public WordType(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyTypeface();
	}

	public void applyTypeface() {
		// Loads the font file again for every instance, and a missing asset makes construction
		// throw.
		getPaint().setTypeface(Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd_BdCn.otf"));
	}

}
