/*
 * Reads the whole response body into a String with ResponseBody.string(). Returns null when the
 * response has no body.
 */
package app.download;

import com.lzy.okgo.convert.Converter;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 类的功能：String默认转化器
 */
public class StringConverter implements Converter<String> {

    @Override
    public String convertResponse(Response rawResponse)  throws Throwable{
        ResponseBody body = rawResponse.body();
        if (body == null) return null;
        String result = body.string();
        return result;
    }
}
