/*
 * Declares a single setter for handing an implementer a ResultCallback.
 */
package com.caldelio.Smarthelper.config;

public interface CallbackHost {
    void setCallback(ResultCallback callback);
}
