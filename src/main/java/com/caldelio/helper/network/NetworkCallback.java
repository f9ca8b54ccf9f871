/*
 * Callback base class where subclasses must implement onSuccess, while onError, onFail and
 * onFinish do nothing by default.
 */
package com.caldelio.helper.network;

public abstract class NetworkCallback<T> {
    public abstract void onSuccess(T data);
    public void onError(String error) {}
    public void onFail(Object failReason) {}
    public void onFinish() {}
}
