package com.caldelio.helper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Score table filled column by column: each column holds getColumnCount() cells of the adapter.
 */
public class XTableVerticalLayout extends XTableLayout {

    public XTableVerticalLayout(Context context) {
        super(context);
    }

    public XTableVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fillsByColumn() {
        return true;
    }
}
