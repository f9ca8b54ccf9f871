package network.adapter;

import reactive.Request;

import http.Call;
import http.CallAdapter;
import http.Options;

import response.ApiResponse;

import observable.CallObservable;

/**
 * Wraps the ApiResponse-typed request so callers receive Request<T>.
 */
public class ObservableCallAdapter<T> implements CallAdapter<T, Request<T>> {

    @Override
    public Request<T> adapt(Call<T> call, Options options) {
        Request<ApiResponse<T>> request = ObservableFactory.create(call, options);

        // 将转换后得到的ApiResponse<T>转换为Request<T>
        return new CallObservable<>(request);
    }
}
