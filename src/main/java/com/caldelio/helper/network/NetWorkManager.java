/*
 * Builds signed request URLs and runs blocking JSON POST calls through OkGo, with one shared
 * instance. The path method instead returns a new PostRequest for asynchronous calls.
 */
package com.caldelio.helper.network;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.config.AppConfig;

import com.lzy.okgo.OkGo;

/**
 * explain: OkGo 请求工具类
 */

public class NetWorkManager {
    private NetWorkManager() {

    }

    private String getFullURL(String action, String json) {
        // The signature M is the MD5 of the JSON body joined to a fixed salt, so a different body
        // gives a different URL.
        String M = CommonUtils.md5(json + "EXAMPLE_SALT");
        String pathLx = action + "&DEBUG=0&M=" + M;
        return AppConfig.getApiBaseUrl() + pathLx;
    }


    public static NetWorkManager getInstance() {
        // The holder-class idiom: INSTANCE is created when LazyHolder is first loaded, which the
        // JVM does once and thread-safely.
        return LazyHolder.getInstance2();
    }

    public static class LazyHolder {
        private static final NetWorkManager INSTANCE = new NetWorkManager();
        public static NetWorkManager getInstance2() {
            return INSTANCE;
        }

        private LazyHolder() {
        }
    }

    public static PostRequest path(String action) {
        return new PostRequest(action);
    }

    public void cancelTag(Object tag) {
        // Cancels pending OkGo requests with this tag. PostRequest.execute tags each request with
        // its action path.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     *进行POST请求的同步调用。
     * 特点：阻塞方式执行：该方法会阻塞当前线程直到请求完成。这意味着如果在UI线程（主线程）中调用此方法，会导致界面卡死（ANR），直到获取到响应结果。
     * @param action 接口的路径部分，会与基础URL拼接形成完整请求地址
     * @param json 请求体的JSON字符串，会被添加到请求中，并参与签名计算
     * @return 服务器响应的内容字符串
     * @throws Exception 网络请求相关异常
     */
    public String postJson(String action, String json) throws Exception {
        return OkGo.<String>post(getFullURL(action, json)).upJson(json).execute().body().string();
    }

}
