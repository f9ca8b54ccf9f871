package app.download;

import okhttp3.Response;

/**
 * 类的功能：根据服务器返回的 response 得到自己想要的类型
 */
public interface Converter<T> extends com.lzy.okgo.convert.Converter<T> {

    /** 根据服务器返回的 response 得到自己想要的类型 */
    T convertResponse(Response rawResponse) throws Throwable;
}
