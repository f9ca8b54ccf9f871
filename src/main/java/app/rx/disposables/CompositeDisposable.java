/*
 * Collects disposables so they can be disposed together, and once disposed it disposes anything
 * added later at once. Each mutator checks the volatile disposed flag before the lock and again
 * inside it, so the already-disposed case returns without locking. dispose swaps the list out
 * under the lock and disposes its items outside it through disposeAll. disposeAll still visits
 * every item when some of them throw.
 */
package app.rx.disposables;

import app.rx.checks.ObjectHelper;
import app.rx.core.Disposable;
import app.rx.errors.ErrorReporter;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    public List<Disposable> disposables;

    public volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = disposables;
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean removeAndDispose(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Dispose the contents of the {@code CompositeDisposable} and set it
     * to an unusable, disposed state.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    if (set == null) {
                        // The list is created lazily on first add. Because it is a List, the same
                        // disposable can be held twice, and remove takes out one occurrence.
                        set = new LinkedList<Disposable>();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed, so an item added late is disposed here rather than
        // kept.
        disposable.dispose();
        return false;
    }

    public void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;
        for (Disposable o : set) {
            try {
                o.dispose();
            } catch (Throwable ex) {
                ErrorReporter.report(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                // Each failure is reported as it happens. Afterwards a single error is rethrown
                // through ExceptionHelper.a, and several are wrapped in one CompositeException.
                throw ExceptionHelper.a(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
