/*
 * Runs tasks one at a time, first in first out, on a dedicated HandlerThread, with an optional
 * health check before each task. enqueue and enqueueUnique add tasks to a LinkedList under the
 * object lock and then call processQueue. processQueue sets isProcessing and posts either
 * executeHealthCheck or executeTask to the worker. executeTask only peeks the head and hands it to
 * the TaskExecutor. On success the head is polled and the next task starts. On failure, a failed
 * health check or a timeout, the head stays and processQueue is retried after pauseDuration. After
 * release, nothing further is scheduled.
 */
package com.caldelio.helper.queue;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通用后台任务队列
 * <p>
 * <b>执行流程：</b><br>
 * 1. executor.execute() 在后台 HandlerThread 上调用，可执行耗时同步操作（如数据库写入）<br>
 * 2. 回调 onSuccess/onFailed 在后台 HandlerThread 上调用<br>
 * 3. 如需更新 UI，请在回调中自行 post 到主线程<br>
 * 4. listener 回调在后台 HandlerThread 上调用，请勿直接操作 UI
 * <p>
 * 用法：
 * <pre>
 * BackgroundTaskQueue&lt;MyTask&gt; queue = new BackgroundTaskQueue&lt;&gt;("MyQueue", (task, callback) -> { ... });
 * </pre>
 *
 * @param <T> 任务类型
 */
public class BackgroundTaskQueue<T> {

    private static final String TAG = "BackgroundTaskQueue";

    // 日志开关：开发环境 true，生产环境 false
    private static final boolean ENABLE_DEBUG_LOGS = false;

    private final String name;
    /**
     * The head stays in the queue while it runs, and only handleTaskSuccess polls it, so a task
     * that failed is the first one tried again.
     */
    private final Queue<T> taskQueue = new LinkedList<>();
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Cleared on success, on failure, on a failed or timed-out health check, on an empty head, by
     * clear when nothing is executing, and by release. While it is true, processQueue returns at
     * once.
     */
    private boolean isProcessing = false;
    private boolean isHealthCheckInProgress = false;  // 健康检查是否正在进行中
    /**
     * Volatile because runnables on the worker thread read it without taking the lock.
     */
    private volatile boolean released = false;
    /**
     * Compared by identity (==) with the queue head in handleTaskSuccess and enqueueUnique, so
     * equal but distinct task objects do not count as the running one.
     */
    private T executingTask;  // 正在执行的任务（队首）

    // 健康检查器
    private HealthChecker healthChecker;
    // 暂停等待时长（毫秒）
    private long pauseDuration = 10 * 1000L;
    // 健康检查超时时长（毫秒），默认 5 秒
    private long healthCheckTimeout = 5 * 1000L;

    // 任务执行器
    private final TaskExecutor<T> executor;
    // 任务状态回调
    private TaskListener<T> taskListener;
    // Key 提取器（用于去重）
    private KeyExtractor<T> keyExtractor;

    /**
     * getKey must return non-null for every queued task, because each queued entry's key is the
     * receiver of equals in enqueueUnique.
     */
    public interface KeyExtractor<T> {
        String getKey(T task);
    }

    /**
     * The executor must eventually call onSuccess or onFailed. Until it does, isProcessing stays
     * true and no other task or health check starts.
     */
    public interface TaskExecutor<T> {
        /**
         * 执行任务（在后台线程调用，可执行耗时同步操作，如数据库写入）
         * <p>注意：本方法在后台 HandlerThread 上执行，请勿直接操作 UI。</p>
         */
        void execute(T task, TaskCallback<T> callback);
    }

    /**
     * These methods run inside handleTaskSuccess or handleTaskFailed while the queue lock is held,
     * on whatever thread invoked the TaskCallback.
     */
    public interface TaskListener<T> {
        /**
         * 单个任务完成（在后台线程回调）
         * <p>注意：本方法在后台 HandlerThread 上回调。如需更新 UI，请自行 post 到主线程。</p>
         */
        void onTaskCompleted(T task);

        /**
         * 任务执行失败（在后台线程回调）
         * <p>注意：本方法在后台 HandlerThread 上回调。如需更新 UI，请自行 post 到主线程。</p>
         */
        void onTaskFailed(T task, String errorMsg);

        /**
         * 队列为空（所有任务完成，在后台线程回调）
         * <p>注意：本方法在后台 HandlerThread 上回调。如需更新 UI，请自行 post 到主线程。</p>
         */
        void onQueueEmpty();
    }

    /**
     * 构造函数
     *
     * @param name         队列名称，用于日志输出
     * @param taskExecutor 任务执行器（带状态回调，可执行耗时同步操作）
     */
    public BackgroundTaskQueue(String name, TaskExecutor<T> taskExecutor) {
        // The thread starts right away. Every runnable posted to this handler runs on that single
        // thread, which serialises health checks and task starts.
        this.name = name;
        this.executor = taskExecutor;
        this.handlerThread = new HandlerThread(name);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        logDebug("[初始化] 后台任务队列已创建: " + name);
    }

    /**
     * 设置 Key 提取器（用于 enqueueUnique 去重）
     *
     * @param keyExtractor 用于从任务中提取唯一标识
     */
    public void setKeyExtractor(KeyExtractor<T> keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    /**
     * 暂停时长（毫秒），默认 10 秒
     */
    public void setPauseDuration(long pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    /**
     * 设置健康检查器（每次处理任务前执行）
     */
    public void setHealthChecker(HealthChecker healthChecker) {
        this.healthChecker = healthChecker;
    }

    /**
     * 设置健康检查超时时长（毫秒），默认 5 秒
     * 超过此时长未收到回调则视为失败
     */
    public void setHealthCheckTimeout(long healthCheckTimeout) {
        this.healthCheckTimeout = healthCheckTimeout;
    }

    /**
     * 设置任务状态回调
     * <p>注意：所有回调均在后台 HandlerThread 上执行，请勿直接操作 UI。</p>
     */
    public void setTaskListener(TaskListener<T> listener) {
        this.taskListener = listener;
    }

    /**
     * 主动触发队列处理（用于外部条件满足时唤醒）
     */
    public void triggerImmediate() {
        logDebug("[主动触发] 立即触发队列处理");
        // This goes through the same guards as processQueue. During a pause after a failure it
        // starts work early, and the pending retry then finds isProcessing set and returns.
        processQueue();
    }

    // =================== DEBUG 日志方法 ===================
    private void logDebug(String message) {
    }

    private void logError(String message) {
    }

    /**
     * 添加任务到队列
     */
    public void enqueue(T task) {
        synchronized (this) {
            taskQueue.offer(task);
            logDebug("[入队] 新任务加入，当前队列大小=" + taskQueue.size());
        }
        // processQueue is called after the lock is released and takes the lock again itself.
        processQueue();
    }

    /**
     * 获取待执行任务数量
     */
    public synchronized int getPendingCount() {
        return taskQueue.size();
    }

    /**
     * 队列是否为空
     */
    public synchronized boolean isEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * 返回当前运行中的任务（仅当正在执行时返回队首元素），否则返回 null
     */
    public synchronized T peekRunningTask() {
        // isProcessing is already true during the health check, so this returns the head even
        // before the executor has received it.
        return isProcessing ? taskQueue.peek() : null;
    }

    /**
     * Because the method is synchronized, two concurrent enqueue calls cannot both pass the
     * isProcessing check. Each guard returns without scheduling, and a completion or the retry
     * timer calls this method again later.
     */
    private synchronized void processQueue() {
        if (released) {
            return;
        }
        if (isProcessing) {
            logDebug("[队列处理] 正在处理任务，等待完成");
            return;
        }
        if (isHealthCheckInProgress) {
            logDebug("[队列处理] 健康检查正在进行中，等待完成");
            return;
        }
        if (taskQueue.isEmpty()) {
            logDebug("[队列处理] 队列为空");
            return;
        }

        // Setting the flag before posting makes any call in the meantime return instead of posting
        // a second worker run.
        isProcessing = true;
        logDebug("[队列处理] 开始处理队列");

        workerPost(() -> {
            // healthChecker is read when the runnable runs on the worker thread, not when it is
            // posted.
            if (healthChecker != null) {
                // 先健康检查，再执行任务（在后台线程执行健康检查）
                executeHealthCheck();
            } else {
                executeTask();
            }
        });
    }

    /**
     * 执行健康检查（含超时保护）
     */
    private void executeHealthCheck() {
        if (released) {
            return;
        }
        isHealthCheckInProgress = true;
        logDebug("[健康检查] 开始检查，超时=" + healthCheckTimeout + "ms...");
        // settled lets only the first of onCheckSuccess and the timeout act. For example, with a
        // 5000 ms timeout and a reply at 6000 ms, the timeout has already set settled, so
        // onCheckSuccess returns without effect.
        final AtomicBoolean settled = new AtomicBoolean(false);

        // 超时 Runnable：若超过指定时间仍未收到回调，视为失败
        Runnable timeoutRunnable = () -> {
            if (isHealthCheckInProgress && settled.compareAndSet(false, true)) {
                logError("[健康检查] 超时（" + healthCheckTimeout + "ms），视为失败");
                isHealthCheckInProgress = false;
                isProcessing = false;
                pauseAndRetry();
            }
        };
        workerPostDelayed(timeoutRunnable, healthCheckTimeout);

        // check may call back on any thread, and each callback touches the flags without taking
        // the lock.
        healthChecker.check(new HealthChecker.Callback() {
            @Override
            public void onCheckSuccess() {
                if (!settled.compareAndSet(false, true)) {
                    return;
                }
                // 取消超时保护
                workerRemoveCallbacks(timeoutRunnable);
                isHealthCheckInProgress = false;
                logDebug("[健康检查] 通过，开始处理任务");
                // executeTask is posted rather than called directly, so the task starts on the
                // worker thread regardless of which thread delivered the check result.
                workerPost(() -> executeTask());
            }

            @Override
            public void onCheckFailed(String errorMsg) {
                // 取消超时保护
                workerRemoveCallbacks(timeoutRunnable);
                isHealthCheckInProgress = false;
                // Both flags are cleared before pauseAndRetry so that the delayed processQueue can
                // pass its guards.
                isProcessing = false;
                logError("[健康检查] 失败: " + errorMsg + "，暂停后重试");
                pauseAndRetry();
            }
        });
    }

    /**
     * 执行一个任务
     */
    private void executeTask() {
        if (released) {
            return;
        }
        T task;
        synchronized (this) {
            // The head is only peeked here. It stays first in the queue for a retry, and
            // executingTask records which object started.
            task = taskQueue.peek();
            // A null head is possible when clear emptied the queue after processQueue had posted
            // this run, and processing is then reset.
            if (task == null) {
                logError("[任务执行] 队列为空");
                isProcessing = false;
                return;
            }
            executingTask = task;
        }

        logDebug("[任务执行] 开始处理任务");

        // The executor runs on the worker thread. Anything it blocks on also delays retry timers
        // and timeouts posted to the same handler.
        executor.execute(task, new TaskCallback<T>() {
            @Override
            public void onSuccess(T completedTask) {
                logDebug("[任务成功] 处理完成");
                BackgroundTaskQueue.this.handleTaskSuccess(completedTask);
            }

            @Override
            public void onFailed(T failedTask, String errorMsg) {
                logError("[任务失败] " + errorMsg + "，暂停后重试");
                BackgroundTaskQueue.this.handleTaskFailed(failedTask, errorMsg);
            }
        });
    }

    /**
     * 处理任务成功（同步方法，避免竞态条件）
     */
    private synchronized void handleTaskSuccess(T task) {
        if (released) {
            return;
        }
        // 先移除成功的任务（队首仍为该任务时）
        if (taskQueue.peek() == executingTask) {
            taskQueue.poll();
        }
        executingTask = null;
        isProcessing = false;

        logDebug("[成功处理] 任务完成，剩余任务=" + taskQueue.size());

        if (taskListener != null) {
            taskListener.onTaskCompleted(task);
            // onQueueEmpty fires only when a listener is set and this success left the queue
            // empty.
            if (taskQueue.isEmpty()) {
                taskListener.onQueueEmpty();
            }
        }

        // 继续处理下一个
        processQueue();
    }

    /**
     * 处理任务失败（同步方法，避免竞态条件）
     */
    private synchronized void handleTaskFailed(T task, String errorMsg) {
        if (released) {
            return;
        }
        // The failed task stays at the head and is retried after each pause until it succeeds or
        // is removed by clear, removePendingTasks during the pause, or release.
        executingTask = null;
        isProcessing = false;
        if (taskListener != null) {
            taskListener.onTaskFailed(task, errorMsg);
        }
        pauseAndRetry();
    }

    /**
     * 暂停并等待重试
     */
    private void pauseAndRetry() {
        logDebug("[暂停重试] " + pauseDuration + "ms 后重新处理");
        // The retry runs on the worker thread. release removes all pending messages, so a retry
        // scheduled before release never runs.
        workerPostDelayed(() -> {
            logDebug("[暂停结束] 重新开始处理");
            processQueue();  // 直接调用，processQueue 是同步方法
        }, pauseDuration);
    }

    // ================= 安全的后台调度入口 =================
    private boolean workerPost(Runnable r) {
        // The handler is copied to a local because release nulls the field, and released is
        // checked so that nothing new is posted afterwards.
        Handler h = this.handler;
        if (released || h == null) {
            logDebug("[投递丢弃] 队列已释放，忽略延迟到达的回调任务");
            return false;
        }
        h.post(r);
        return true;
    }

    private boolean workerPostDelayed(Runnable r, long delayMillis) {
        Handler h = this.handler;
        if (released || h == null) {
            logDebug("[投递丢弃] 队列已释放，忽略延迟到达的回调任务");
            return false;
        }
        h.postDelayed(r, delayMillis);
        return true;
    }

    private void workerRemoveCallbacks(Runnable r) {
        Handler h = this.handler;
        if (released || h == null || r == null) {
            return;
        }
        h.removeCallbacks(r);
    }

    // ================= release（幂等 & 统一清理）=================
    public synchronized void release() {
        logDebug("[释放] 停止后台线程，剩余任务=" + taskQueue.size());

        // Setting released first makes already-running worker code return at its next check.
        this.released = true;
        this.isProcessing = false;
        this.taskQueue.clear();

        Handler h = handler;
        if (h != null) {
            // Passing null drops every pending retry, timeout and posted task start.
            h.removeCallbacksAndMessages(null);
        }

        HandlerThread t = handlerThread;
        if (t != null) {
            // After the pending messages are removed, the looper stops once the current runnable
            // returns. A second release finds both fields null and only repeats the flag and clear
            // steps.
            t.quitSafely();
            handlerThread = null;
        }

        this.handler = null;
    }

    /**
     * 清空队列
     */
    public synchronized void clear() {
        int count = taskQueue.size();
        taskQueue.clear();
        // A task already handed to the executor keeps isProcessing true, so its callback still
        // runs. Its poll is then skipped because the head no longer matches.
        if (executingTask == null) {
            isProcessing = false;
        }
        logDebug("[清空] 已清空 " + count + " 个任务");
    }

    /**
     * 添加任务到队列（带去重，队列中已有相同 key 则覆盖最新的）
     *
     * @param task 任务
     */
    public void enqueueUnique(T task) {
        if (keyExtractor == null) {
            logError("[入队去重] KeyExtractor 未设置，降级为普通入队");
            // Without an extractor, every call appends, so duplicates can accumulate.
            enqueue(task);
            return;
        }

        // The new task's key is computed once, outside the lock, and each queued task's key is
        // computed inside the loop.
        String key = keyExtractor.getKey(task);

        synchronized (this) {
            // 查找是否已有相同 key 的任务
            boolean replaced = false;
            for (T existing : taskQueue) {
                // The running head is never overwritten, so handleTaskSuccess still finds it by
                // identity. For example, with [A1 running, B1], enqueueUnique(A2) gives [A1, B1,
                // A2] and enqueueUnique(B2) gives [A1, B2].
                if (existing == executingTask) {
                    continue; // 跳过正在执行的队首任务
                }
                if (keyExtractor.getKey(existing).equals(key)) {
                    // 覆盖已有任务（更新为最新版本）
                    ((LinkedList<T>) taskQueue).set(((LinkedList<T>) taskQueue).indexOf(existing), task);
                    replaced = true;
                    logDebug("[入队去重] 覆盖已有任务: key=" + key);
                    break;
                }
            }
            if (!replaced) {
                taskQueue.offer(task);
                logDebug("[入队去重] 新任务加入: key=" + key + ", 队列大小=" + taskQueue.size());
            }
        }
        processQueue();
    }

    /**
     * 任务过滤器接口（用于条件摘除）
     */
    public interface TaskFilter<T> {
        boolean accept(T task);
    }

    /** 按条件从队列中移除待执行的任务（不移除正在执行/队首正在运行的） */
    public synchronized int removePendingTasks(TaskFilter<T> predicate) {
        if (predicate == null) {
            return 0;
        }
        int removed = 0;
        // isProcessing stays true through the health check, so the head is protected then as well.
        // When it is false, for example during a pause after a failure, the head can be removed
        // too.
        boolean headRunning = isProcessing; // 队首是否正在运行
        Iterator<T> it = taskQueue.iterator();
        while (it.hasNext()) {
            T task = it.next();
            if (headRunning) {
                headRunning = false; // 仅跳过队首一次
                continue;
            }
            if (predicate.accept(task)) {
                it.remove();
                removed++;
            }
        }
        logDebug("[按条件摘除] 已摘除 " + removed + " 个待执行任务，剩余=" + taskQueue.size());
        return removed;
    }
}
