/*
 * Wraps a generic BackgroundTaskQueue of upload tasks, adapting the injected upload and heartbeat
 * executors into the queue's task runner and health checker. Tasks are keyed by match, group,
 * round and hole so the queue can deduplicate them. When a task completes, its digest snapshot
 * goes to the Md5UpdateListener so the caller can record what was sent; failed uploads are
 * ignored. The HeartbeatIntervalListener is told to go active on every enqueue. It is told to go
 * idle when the queue reports empty, when a cancel empties the queue, and on clear.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import com.caldelio.helper.queue.BackgroundTaskQueue;
import com.caldelio.helper.queue.HealthChecker;

/**
 * 上传队列管理器（适配通用队列工具类）
 * - 底层使用 BackgroundTaskQueue 处理任务的执行、去重、暂停、健康检查
 * - 上传失败时不做额外处理
 */
public class UploadQueueManager {
    private static final String TAG = "UploadQueueManager";
    private static final String LOG_PREFIX = "[UPLOAD_QUEUE]";
    private static final boolean ENABLE_DEBUG_LOGS = false;

    // ==================== 核心组件 ====================
    // 任务队列（泛型指定为 UploadTask）
    private final BackgroundTaskQueue<UploadTask> queue;
    // 上传执行器（外部注入，由上层实现具体上传逻辑）
    private final UploadExecutor uploadExecutor;
    // 心跳执行器（用于健康检查，外部注入）
    private final HeartbeatExecutor heartbeatExecutor;

    // ==================== 监听器 ====================
    private Md5UpdateListener md5UpdateListener;
    /**
     * Both listeners are read when each callback fires, so setting them after construction still
     * takes effect; a null listener means no notification.
     */
    private HeartbeatIntervalListener heartbeatIntervalListener;

    // ==================== 核心接口 ====================
    /**
     * 上传执行器接口（由上层实现具体的上传逻辑）
     */
    public interface UploadExecutor {
        /**
         * 执行上传任务
         * @param task 上传任务
         * @param callback 上传结果回调
         */
        void executeUpload(UploadTask task, UploadCallback callback);
    }

    /**
     * 心跳执行器接口（用于执行心跳探测）
     */
    public interface HeartbeatExecutor {
        /**
         * 执行心跳
         * @param callback 心跳结果回调
         */
        void executeHeartbeat(HeartbeatCallback callback);
    }

    /**
     * 上传结果回调
     */
    public interface UploadCallback {
        /**
         * The adapter in the constructor ignores this hole index and reports the queued task
         * itself.
         */
        void onUploadSuccess(int holeIndex);
        void onUploadFailed(int holeIndex, String message);
    }

    /**
     * 心跳结果回调
     */
    public interface HeartbeatCallback {
        void onHeartbeatSuccess();
        void onHeartbeatFailed(String message);
    }

    /**
     * MD5 更新监听器
     */
    public interface Md5UpdateListener {
        void onMd5Update(int holeIndex, String currentMd5);
    }

    /**
     * 心跳间隔监听器
     */
    public interface HeartbeatIntervalListener {
        /**
         * onSwitchToActive fires on every enqueue; onSwitchToIdle can fire more than once in a
         * row, e.g. from an empty queue and then from clear.
         */
        void onSwitchToActive();
        void onSwitchToIdle();
    }

    // ==================== 上传任务实体 ====================

    /**
     * 上传任务
     */
    public static class UploadTask {
        public String matchId;
        public int groupId;
        public int round;
        public int holeIndex;
        public int fairwayId;
        /**
         * Fixed at enqueue time, and this value, not a fresh digest, is reported on completion, so
         * records edited after enqueueing still differ from the recorded digest.
         */
        public String currentMd5;  // 本次上传的MD5快照

        public UploadTask(String matchId, int groupId, int round, int holeIndex, int fairwayId, String currentMd5) {
            this.matchId = matchId;
            this.groupId = groupId;
            this.round = round;
            this.holeIndex = holeIndex;
            this.fairwayId = fairwayId;
            this.currentMd5 = currentMd5;
        }

        /**
         * 获取任务唯一键（用于去重）
         */
        public String getTaskKey() {
            // fairwayId and currentMd5 are left out, so two tasks for the same hole share a key;
            // e.g. match m1, group 2, round 1, hole 5 gives m1_2_1_5, and a null matchId becomes
            // the text null.
            return matchId + "_" + groupId + "_" + round + "_" + holeIndex;
        }

        @Override
        public String toString() {
            return "UploadTask{" +
                    "key=" + getTaskKey() +
                    ", md5=" + (currentMd5 != null ? currentMd5.substring(0, Math.min(8, currentMd5.length())) : "null") +
                    '}';
        }
    }

    // ==================== 构造函数 ====================

    /**
     * 构造函数
     * @param uploadExecutor 上传执行器
     * @param heartbeatExecutor 心跳执行器（用于健康检查）
     */
    public UploadQueueManager(UploadExecutor uploadExecutor, HeartbeatExecutor heartbeatExecutor) {
        this.uploadExecutor = uploadExecutor;
        this.heartbeatExecutor = heartbeatExecutor;

        // 创建队列实例
        this.queue = new BackgroundTaskQueue<>("UploadQueue-Thread",
                (task, callback) -> {
                    // 将泛型 TaskCallback 转换为业务层 UploadCallback
                    uploadExecutor.executeUpload(task, new UploadCallback() {
                        @Override
                        public void onUploadSuccess(int holeIndex) {
                            callback.onSuccess(task);
                        }

                        @Override
                        public void onUploadFailed(int holeIndex, String message) {
                            callback.onFailed(task, message);
                        }
                    });
                });

        // 设置心跳检查器
        queue.setHealthChecker(new HealthChecker() {
            @Override
            public void check(Callback callback) {
                heartbeatExecutor.executeHeartbeat(new HeartbeatCallback() {
                    @Override
                    public void onHeartbeatSuccess() {
                        callback.onCheckSuccess();
                    }

                    @Override
                    public void onHeartbeatFailed(String message) {
                        callback.onCheckFailed(message);
                    }
                });
            }
        });

        // 设置键提取器（用于去重）
        queue.setKeyExtractor(task -> task.getTaskKey());

        // 设置任务监听器，处理特定业务逻辑（如 Md5 更新）
        queue.setTaskListener(new BackgroundTaskQueue.TaskListener<UploadTask>() {
            @Override
            public void onTaskCompleted(UploadTask task) {
                if (md5UpdateListener != null) {
                    // Passes the digest snapshot stored in the task.
                    md5UpdateListener.onMd5Update(task.holeIndex, task.currentMd5);
                }
            }

            @Override
            public void onTaskFailed(UploadTask task, String error) {
                // 上传失败不做处理
            }

            @Override
            public void onQueueEmpty() {
                // Idle is signalled when the queue itself reports that it has drained.
                if (heartbeatIntervalListener != null) {
                    heartbeatIntervalListener.onSwitchToIdle();
                }
            }
        });
    }

    // ==================== 公开配置方法 ====================

    /**
     * 设置 MD5 更新监听器
     */
    public void setMd5UpdateListener(Md5UpdateListener listener) {
        this.md5UpdateListener = listener;
    }

    /**
     * 设置心跳间隔监听器
     */
    public void setHeartbeatIntervalListener(HeartbeatIntervalListener listener) {
        this.heartbeatIntervalListener = listener;
    }

    /**
     * 设置暂停持续时长
     * @param durationMs 暂停时长（毫秒）
     */
    public void setPauseDuration(long durationMs) {
        queue.setPauseDuration(durationMs);
    }

    /**
     * 释放队列资源
     */
    public void release() {
        queue.release();
    }

    // ==================== 核心业务方法 ====================

    /**
     * 入队上传任务（按 matchId+groupId+round+holeIndex 去重）
     *
     * @param matchId 比赛ID
     * @param groupId 分组ID
     * @param round 回合号
     * @param holeIndex 洞号
     * @param fairwayId 球道ID
     * @param currentMd5 本次上传的MD5快照
     */
    public void enqueue(String matchId, int groupId, int round, int holeIndex, int fairwayId, String currentMd5) {
        UploadTask task = new UploadTask(matchId, groupId, round, holeIndex, fairwayId, currentMd5);

        // 切换到活跃状态
        if (heartbeatIntervalListener != null) {
            // Called before enqueueUnique, so it fires even when the queue treats the task as a
            // duplicate.
            heartbeatIntervalListener.onSwitchToActive();
        }

        queue.enqueueUnique(task);
    }

    /**
     * 获取队列中等待的任务数量
     */
    public int getPendingCount() {
        return queue.getPendingCount();
    }

    /**
     * 检查队列是否为空
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * 判断正在执行的任务是否属于指定球洞
     *
     * @param matchId 比赛ID（为 null 时不比较）
     * @param holeIndex 洞号
     * @return true 如果当前正在上传该球洞
     */
    public boolean isHoleUploading(String matchId, int holeIndex) {
        // Only the task currently executing is checked; queued tasks for the hole are not.
        UploadTask runningTask = queue.peekRunningTask();
        if (runningTask == null) {
            return false;
        }
        // A null matchId matches the hole in any match.
        return runningTask.holeIndex == holeIndex &&
                (matchId == null || matchId.equals(runningTask.matchId));
    }

    /**
     * 立即触发队列处理
     */
    public void triggerImmediateHeartbeatAndProcess() {
        // Only calls the queue's triggerImmediate; any heartbeat and its order come from the
        // queue.
        queue.triggerImmediate();
    }

    /**
     * 取消指定球洞的待执行任务
     *
     * @param matchId 比赛ID（为 null 时不比较）
     * @param holeIndex 洞号
     * @return 取消的任务数量
     */
    public int cancelTasksForHole(String matchId, int holeIndex) {
        // Same matching rule as isHoleUploading: the hole index always, the matchId only when
        // given.
        int removed = queue.removePendingTasks(task ->
                task.holeIndex == holeIndex &&
                        (matchId == null || matchId.equals(task.matchId)));

        // 如果取消了任务且队列变空，切换为空闲状态
        if (removed > 0 && queue.isEmpty()) {
            if (heartbeatIntervalListener != null) {
                heartbeatIntervalListener.onSwitchToIdle();
            }
        }

        return removed;
    }

    /**
     * 清空队列并切换为空闲状态
     */
    public void clear() {
        queue.getPendingCount();
        queue.clear();

        // Signalled every time, even if the queue was already empty before clear.
        if (heartbeatIntervalListener != null) {
            heartbeatIntervalListener.onSwitchToIdle();
        }
    }
}
