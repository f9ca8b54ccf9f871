/*
 * Callback that receives a numeric type code and an array of result objects.
 */
package com.caldelio.Smarthelper.config;

public interface ResultCallback {
    void onResult(int type, Object[] data);
}
