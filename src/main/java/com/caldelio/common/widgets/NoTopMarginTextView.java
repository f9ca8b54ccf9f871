package com.caldelio.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView without the font's extra top and bottom padding.
 */
public class NoTopMarginTextView extends TextView {

    public NoTopMarginTextView(Context context) {
        this(context, null);
    }

    public NoTopMarginTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
