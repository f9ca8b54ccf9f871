/*
 * Extends CallbackHost with process, which takes an Android Context and an Object array.
 */
package com.caldelio.Smarthelper.config;

import android.content.Context;

public interface RequestProcessor extends CallbackHost {
    void process(Context context, Object[] params);
}
