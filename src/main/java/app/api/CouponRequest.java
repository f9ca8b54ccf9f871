package app.api;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.CommonUtils;

import network.HttpClient2;
import callback.ResponseCallback;

/**
 * Coupon calls use HttpClient2 and a ResponseCallback, unlike the HttpSender-based requests.
 */
public class CouponRequest implements ApiParamKeys {

    public static CouponRequest instance;

    /**
     * Creates the shared instance on the first call, without locking.
     */
    public static CouponRequest getInstance(){
        if (instance == null){
            instance = new CouponRequest();
        }

        return instance;
    }

    public void getCoupon(ResponseCallback callback, String... infos){
        String json = JsonRequestBuilder.buildRequest(couponKeys, infos, "User");
        // The same json string is used to sign the URL and is passed to the request. NO_CACHE
        // makes every call go to the network.
        PostRequest<String> request = HttpClient2.post(CommonUtils.buildSignedUrl(json, AppConfig.getApiBaseUrl()+"order/getCoupon"))
                .tag(this).c("getCoupon").cacheMode(CacheMode.NO_CACHE).y(json);
        request.execute(callback);
    }

    public void getCouponList(ResponseCallback callback, String... infos){
        // The coupon list is built from userCheckKeys, not couponKeys.
        String json = JsonRequestBuilder.buildRequest(userCheckKeys, infos, "User");
        PostRequest<String> request = HttpClient2.post(CommonUtils.buildSignedUrl(json, AppConfig.getApiBaseUrl()+"order/getCouponList"))
                .tag(this).c("getCouponList").cacheMode(CacheMode.NO_CACHE).y(json);
        request.execute(callback);
    }
}
