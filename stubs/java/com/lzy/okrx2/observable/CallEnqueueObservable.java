/* Stand-in for OkRx2 (com.lzy.okrx2, OkGo's RxJava 2 adapters): runs an OkGo call in the background and emits its response. */
package com.lzy.okrx2.observable;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class CallEnqueueObservable<T> extends Observable<Response<T>> {
    private final Call<T> call;

    public CallEnqueueObservable(Call<T> call) {
        this.call = call;
    }

    @Override
    protected void subscribeActual(final Observer<? super Response<T>> observer) {
        observer.onSubscribe(new CallExecuteObservable.CallDisposable(call));
        call.execute(new AbsCallback<T>() {
            @Override
            public T convertResponse(okhttp3.Response response) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(Response<T> response) {
                observer.onNext(response);
            }

            @Override
            public void onError(Response<T> response) {
                observer.onNext(response);
            }

            @Override
            public void onFinish() {
                observer.onComplete();
            }
        });
    }
}
