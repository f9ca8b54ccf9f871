/* Stand-in for OkGo 3 (com.lzy.okgo): turns a Call into the type a caller wants (an Observable ...). */
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {
    R adapt(Call<T> call, AdapterParam param);
}
