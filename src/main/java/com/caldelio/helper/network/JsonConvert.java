/*
 * Converts an OkHttp response into an object of the given class by streaming the body into Gson.
 * It returns null when no class or no body is present.
 */
package com.caldelio.helper.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import com.lzy.okgo.convert.Converter;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonConvert<T> implements Converter<T> {

    private Class<T> clazz;

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (clazz == null) return null;

        ResponseBody body = response.body();
        if (body == null) return null;

        try {
            JsonReader jsonReader = new JsonReader(body.charStream());
            Gson gson = new Gson();
            return gson.fromJson(jsonReader, clazz);
        } finally {
            // The response is closed whether parsing succeeds or throws.
            response.close();
        }
    }

}
