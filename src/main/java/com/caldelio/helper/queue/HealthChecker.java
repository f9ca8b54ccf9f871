package com.caldelio.helper.queue;

/**
 * 健康检查器接口
 */
public interface HealthChecker {
    /**
     * 执行健康检查
     * @param callback 检查结果回调
     */
    void check(Callback callback);

    interface Callback {
        /** 检查通过，可以处理任务 */
        void onCheckSuccess();
        /** 检查失败，不能处理任务（服务端有问题或网络不通） */
        void onCheckFailed(String errorMsg);
    }
}
