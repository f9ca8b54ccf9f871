/*
 * An abstract View base that only forwards the two- and three-argument constructors, leaving all
 * drawing and behaviour to subclasses.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public abstract class StandardView extends View {

    public StandardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
