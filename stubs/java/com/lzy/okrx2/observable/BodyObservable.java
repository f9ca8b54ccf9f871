/* Stand-in for OkRx2 (com.lzy.okrx2, OkGo's RxJava 2 adapters): hands on the body of a successful response, the failure otherwise. */
package com.lzy.okrx2.observable;

import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BodyObservable<T> extends Observable<T> {
    private final Observable<Response<T>> upstream;

    public BodyObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(final Observer<? super T> observer) {
        upstream.subscribe(new Observer<Response<T>>() {
            private boolean failed;

            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(Response<T> response) {
                if (response.isSuccessful()) {
                    observer.onNext(response.body());
                } else {
                    failed = true;
                    observer.onError(response.getException());
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error that follows a failed response is dropped here, while OkRx2 passes it
                // to RxJavaPlugins.onError.
                if (!failed) {
                    observer.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (!failed) {
                    observer.onComplete();
                }
            }
        });
    }
}
