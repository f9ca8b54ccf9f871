/*
 * Finishes an activity after five minutes without a restart. The constructor schedules a
 * FinishActivityAction on a single daemon scheduler thread. Each restartTimer call cancels the
 * pending task and schedules a fresh one, and shutdown cancels the task and stops the executor.
 * restartTimer must not be called after shutdown, because the stopped executor rejects new tasks.
 */
package telvetro;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the activity after a period of inactivity.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;
    public final Activity activity;
    /**
     * Daemon threads keep a pending timer from holding the process alive.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    public ScheduledFuture<?> timerTask = null;

    public InactivityTimer(Activity activity){
	this.activity = activity;
	restartTimer();
    }

    /**
     * 停止定时关闭任务
     */
    public final void cancelTimer(){
	// The field is read once, so the null check and the cancel act on the same task.
	Future<?> task = timerTask;
	if(task != null){
	    // cancel(true) also interrupts the finish task if it has already started.
	    task.cancel(true);
	    timerTask = null;
	}
    }

    /**
     * 重启定时任务
     */
    public void restartTimer(){
	cancelTimer();
	// When the delay elapses, activity.finish is called on the scheduler thread, not the main
	// thread.
	timerTask = executor.schedule(new FinishActivityAction(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void shutdown(){
	cancelTimer();
	executor.shutdown();
    }

    public static final class DaemonThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(@NonNull Runnable r){
	    Thread thread = new Thread(r);
	    thread.setDaemon(true);
	    return thread;
	}
    }
}
