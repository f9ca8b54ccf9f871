/*
 * Extends CallbackHost with receive, which takes an untyped Object array.
 */
package com.caldelio.Smarthelper.config;

public interface ResponseReceiver extends CallbackHost {
    void receive(Object[] params);
}
