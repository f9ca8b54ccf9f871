/* Stand-in for OkRx2 (com.lzy.okrx2, OkGo's RxJava 2 adapters): runs an OkGo call on the subscribing thread and emits its response. */
package com.lzy.okrx2.observable;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CallExecuteObservable<T> extends Observable<Response<T>> {
    private final Call<T> call;

    public CallExecuteObservable(Call<T> call) {
        this.call = call;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        observer.onSubscribe(new CallDisposable(call));
        Response<T> response;
        try {
            response = call.execute();
        } catch (Throwable t) {
            if (!call.isCanceled()) {
                observer.onError(t);
            }
            return;
        }
        if (!call.isCanceled()) {
            observer.onNext(response);
            observer.onComplete();
        }
    }

    static final class CallDisposable implements Disposable {
        private final Call<?> call;

        CallDisposable(Call<?> call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return call.isCanceled();
        }
    }
}
