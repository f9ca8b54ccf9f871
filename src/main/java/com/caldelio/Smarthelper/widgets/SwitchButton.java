package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the drawer settings (checked state and its change listener).
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While a change is being applied the switch takes no taps. */
    public void showLoading() {
        setEnabled(false);
    }

    public void hideLoading() {
        setEnabled(true);
    }
}
