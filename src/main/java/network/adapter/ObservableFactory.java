package network.adapter;

import reactive.Request;

import http.Call;
import http.Options;

import response.ApiResponse;

import observable.AsyncObservable;
import observable.SyncObservable;

public class ObservableFactory {

    /**
     * Null options fall back to new Options(). The async flag alone picks the observable type.
     */
    public static <T> Request<ApiResponse<T>> create(Call<T> call, Options options) {
        if (options == null) {
            options = new Options();
        }
        return options.async ? new AsyncObservable<>(call) : new SyncObservable<>(call);
    }

}
