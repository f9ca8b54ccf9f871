/*
 * Adapts a request call into Observable<T>. ObservableFactory picks the Response-emitting
 * observable, and BodyObservable passes on only the body.
 */
package network.adapter;

import io.reactivex.Observable;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.adapter.AdapterParam;

import com.lzy.okgo.model.Response;

import com.lzy.okrx2.observable.BodyObservable;

/**
 * Wraps the Response-typed request so callers receive Observable<T>.
 */
public class ObservableCallAdapter<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(Call<T> call, AdapterParam options) {
        // The options decide whether the call runs asynchronously or synchronously.
        Observable<Response<T>> request = ObservableFactory.create(call, options);

        // 将转换后得到的Response<T>转换为Observable<T>
        return new BodyObservable<>(request);
    }
}
