/*
 * Reports the outcome of one BackgroundTaskQueue task back to the queue.
 */
package com.caldelio.helper.queue;

public interface TaskCallback<T> {
    /**
     * 任务执行成功（在后台线程回调）
     */
    void onSuccess(T task);

    /**
     * 任务执行失败（在后台线程回调）
     */
    void onFailed(T task, String errorMsg);
}
