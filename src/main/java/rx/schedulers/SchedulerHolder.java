/*
 * Builds five shared scheduler objects once, when this class is initialized. Four of them come
 * from passing a Callable to a static method of la.a_2; each Callable returns the object held by
 * its own nested holder class, and that object is created only when the holder class is first
 * touched, which happens when the Callable's call runs. The io scheduler comes straight from
 * g_2.d(), and getTrampolineScheduler passes the stored trampoline scheduler through la.a_2.k on
 * every call.
 */
package rx.schedulers;

import aa.h_2;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.schedulers.a_2;
import io.reactivex.internal.schedulers.b_2;
import io.reactivex.internal.schedulers.c_2;
import io.reactivex.internal.schedulers.f_2;
import io.reactivex.internal.schedulers.g_2;

import java.util.concurrent.Callable;

/**
 * 共享的调度器实例
 */
public final class SchedulerHolder {
    @NonNull
    public static final h_2 singleScheduler;
    @NonNull
    public static final h_2 computationScheduler;
    @NonNull
    public static final h_2 trampolineScheduler;
    @NonNull
    public static final h_2 ioScheduler;
    @NonNull
    public static final h_2 newThreadScheduler;

    static {
        singleScheduler = la.a_2.g(new SingleCallable());
        computationScheduler = la.a_2.d(new ComputationCallable());
        trampolineScheduler = la.a_2.e(new TrampolineCallable());
        ioScheduler = g_2.d();
        newThreadScheduler = la.a_2.f(new NewThreadCallable());
    }

    @NonNull
    public static h_2 getTrampolineScheduler() {
        return la.a_2.k(trampolineScheduler);

    }

    public static final class SingleCallable implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return SingleHolder.instance;
        }
    }

    public static final class ComputationCallable implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    public static final class TrampolineCallable implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return TrampolineHolder.instance;
        }
    }
    public static final class NewThreadCallable implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    /**
     * Each holder defers creating its object until first access, and class initialization keeps it
     * to one object per holder.
     */
    public static final class SingleHolder {
        public static final h_2 instance = new f_2();
    }

    public static final class ComputationHolder {
        public static final h_2 instance = new a_2();
    }

    public static final class TrampolineHolder {
        public static final h_2 instance = new b_2();
    }

    public static final class NewThreadHolder {
        public static final h_2 instance = new c_2();
    }
}
