/*
 * Issues coupon calls with OkGo instead of HttpSender. Each method builds a JSON body from
 * key/value pairs under "User" and posts it as JSON. The URL comes from CommonUtils.buildSignedUrl
 * applied to that same body. The raw response goes to the caller's StringCallback. Every request
 * is tagged with this instance, so cancelling that tag through OkGo affects calls from both
 * methods.
 */
package app.api;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.common.utils.CommonUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * Coupon calls use HttpClient2 and a StringCallback, unlike the HttpSender-based requests.
 */
public class CouponRequest implements ApiParamKeys {

    public static CouponRequest instance;

    public static CouponRequest getInstance(){
        if (instance == null){
            instance = new CouponRequest();
        }

        return instance;
    }

    public void getCoupon(StringCallback callback, String... infos){
        String json = JsonRequestBuilder.buildRequest(couponKeys, infos, "User");
        // The signed URL is computed from json, so the body sent by upJson must be exactly that
        // string. NO_CACHE means every call goes to the network, and the cacheKey is never used to
        // serve a response.
        PostRequest<String> request = OkGo.<String>post(CommonUtils.buildSignedUrl(json, AppConfig.getApiBaseUrl()+"order/getCoupon"))
                .tag(this).cacheKey("getCoupon").cacheMode(CacheMode.NO_CACHE).upJson(json);
        request.execute(callback);
    }

    public void getCouponList(StringCallback callback, String... infos){
        // This uses userCheckKeys, so its infos follow a different key order than getCoupon's
        // couponKeys.
        String json = JsonRequestBuilder.buildRequest(userCheckKeys, infos, "User");
        PostRequest<String> request = OkGo.<String>post(CommonUtils.buildSignedUrl(json, AppConfig.getApiBaseUrl()+"order/getCouponList"))
                .tag(this).cacheKey("getCouponList").cacheMode(CacheMode.NO_CACHE).upJson(json);
        request.execute(callback);
    }
}
