/*
 * Extends CallbackHost with two send methods, one of which also takes a Context.
 */
package com.caldelio.Smarthelper.config;

import android.content.Context;

public interface RequestSender extends CallbackHost {
    void send(Object[] params);

    void sendWithContext(Context context, Object[] params);
}
