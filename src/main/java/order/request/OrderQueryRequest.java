/*
 * Fetches order details and order lists from the server as signed JSON POST requests. Each method
 * builds a JSON body from a key list, its values and a wrapper name, derives a signed URL from
 * that body plus the endpoint path, then posts the same body with caching off and hands the string
 * response to the caller's callback. Requests are tagged with this object, so OkGo can cancel them
 * by that tag.
 */
package order.request;

import com.lzy.okgo.cache.CacheMode;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.common.utils.CommonUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;

public class OrderQueryRequest {

    public static OrderQueryRequest instance;

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static OrderQueryRequest getInstance() {
        if (instance == null) {
            instance = new OrderQueryRequest();
        }
        return instance;
    }

    /**
     * 获取订单信息
     *
     * @param orderId  订单Id
     * @param userId   会员Id
     * @param callback 回调
     */
    public void getOrderInfo(String orderId, String userId, StringCallback callback) {
        String requestParams = JsonRequestBuilder.buildRequest(ApiParamKeys.orderUserKeys, new String[]{userId, orderId}, "Order");
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + "order/GetOrderInfo");
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(requestParams)
                .execute(callback);
    }

    /**
     * 获取订单列表
     *
     * @param UserId   会员Id
     * @param callback 回调
     */
    public void getOrderList(String UserId, StringCallback callback) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.userOnlyQueryKeys, new String[]{UserId}, "User");
        String url = CommonUtils.buildSignedUrl(body, AppConfig.getApiBaseUrl() + "order/GetOrderList");

        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(body)
                .execute(callback);
    }
}
