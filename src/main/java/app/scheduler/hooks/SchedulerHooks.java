/*
 * Resolves and wraps schedulers through two optional global hooks. resolveScheduler calls the
 * given Callable directly, or passes it to initHook when one is set, and rejects a null result
 * either way. wrapScheduler passes a scheduler through schedulerHook when set. Each reads its
 * volatile hook once into a local, so a concurrent reset cannot null it between the check and the
 * call.
 */
package app.scheduler.hooks;

import errors.ErrorReporter;
import functions.Function;
import scheduling.Scheduler;

import java.util.concurrent.Callable;

public final class SchedulerHooks {
    public static volatile Function<Callable<Scheduler>, Scheduler> initHook;
    public static volatile Function<Scheduler, Scheduler> schedulerHook;

    public static <T, R> R applyHook(Function<T, R> hook, T value) {
        try {
            return hook.apply(value);
        } catch (Throwable t) {
            // Any Throwable from the hook, checked ones included, goes to ErrorReporter.propagate
            // and is not returned to the caller.
            throw ErrorReporter.propagate(t);
        }
    }

    public static Scheduler callInitHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> t) {
        Scheduler h = applyHook(f, t);
        if (h != null) {
            return h;
        }

        // A hook that returns null is rejected here instead of handing null onward.
        throw new NullPointerException("Scheduler Callable returned null");
    }

    public static Scheduler callDirect(Callable<Scheduler> t) {
        try {
            Scheduler h = t.call();
            if (h != null) {
                return h;
            }

            // This exception is raised inside the try, so it also passes through propagate.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw ErrorReporter.propagate(ex);
        }
    }

    public static Scheduler resolveScheduler(Callable<Scheduler> t) {
        if (t == null) {
            throw new NullPointerException("scheduler == null");
        }

        Function<Callable<Scheduler>, Scheduler> f = initHook;

        if (f == null) {
            return callDirect(t);
        }

        return callInitHook(f, t);
    }

    public static Scheduler wrapScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        Function<Scheduler, Scheduler> f = schedulerHook;

        if (f == null) {
            return scheduler;
        }

        // Whatever the hook returns is handed back as is, without a null check.
        return applyHook(f, scheduler);
    }
}
