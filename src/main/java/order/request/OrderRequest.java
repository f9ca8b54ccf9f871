/*
 * Pays and saves orders as signed JSON POST requests through a shared instance. Every request is
 * tagged with that instance, so release can cancel all pending ones at once, then clear the field
 * so the next getInstance creates a new object.
 */
package order.request;

import com.lzy.okgo.cache.CacheMode;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.common.utils.CommonUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;

public class OrderRequest {

    public static OrderRequest instance;

    public static void release() {
        // Cancelling must come before the field is cleared, because the current instance is the
        // tag.
        OkGo.getInstance().cancelTag(instance);
        instance = null;
    }

    public static OrderRequest getInstance() {
        if (instance == null) {
            instance = new OrderRequest();
        }
        return instance;
    }

    /**
     * 支付订单
     *
     * @param callback 回调
     */
    public void payOrder(StringCallback callback, String... args) {
        // args reach buildRequest unchanged beside the order key list, so the caller decides which
        // value sits at which position.
        String requestParams = JsonRequestBuilder.buildRequest(ApiParamKeys.orderKeys, args, "Order");
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + "order/PayOrder");

        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(requestParams)
                .execute(callback);
    }

    /**
     * 保存订单到服务器
     *
     * @param order    订单信息
     * @param callback 回调
     */
    public void saveOrder(BookOrder order, StringCallback callback) {
        // Here the whole BookOrder is serialized into the body instead of a key list and values.
        String requestParams = JsonRequestBuilder.toJson(order, "Order");
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + "order/SaveOrder");
        OkGo.<String>post(url)
                .tag(this)
                .cacheKey("saveOrder")
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(requestParams)
                .execute(callback);

    }
}
