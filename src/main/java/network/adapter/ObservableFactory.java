package network.adapter;

import io.reactivex.Observable;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.AdapterParam;

import com.lzy.okgo.model.Response;

import com.lzy.okrx2.observable.CallEnqueueObservable;
import com.lzy.okrx2.observable.CallExecuteObservable;

public class ObservableFactory {

    /**
     * Null options fall back to new AdapterParam(). The async flag alone picks the observable type.
     */
    public static <T> Observable<Response<T>> create(Call<T> call, AdapterParam options) {
        if (options == null) {
            options = new AdapterParam();
        }
        return options.isAsync ? new CallEnqueueObservable<>(call) : new CallExecuteObservable<>(call);
    }

}
