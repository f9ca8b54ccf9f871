package order.request;

import com.lzy.okgo.cache.CacheMode;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.CommonUtils;

import callback.ResponseCallback;
import net.HttpClient2;

/**
 * Lazily created singleton. getInstance is not synchronized, so use it from one thread.
 */
public class OrderRequest {

    public static OrderRequest instance;

    public static void release() {
        // The current instance is passed to the client before being dropped, and the next
        // getInstance builds a new one.
        HttpClient2.i().a(instance);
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
    public void payOrder(ResponseCallback callback, String... args) {
        // args are passed with ApiParamKeys.orderKeys, so their order follows that key list.
        String requestParams = JsonRequestBuilder.buildRequest(ApiParamKeys.orderKeys, args, "Order");
        // The URL is built from the exact body posted below, so both must come from the same
        // string.
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + "order/PayOrder");

        HttpClient2.<String>m(url)
                .w(this)
                .d(CacheMode.NO_CACHE)
                .y(requestParams)
                .g(callback);
    }

    /**
     * 保存订单到服务器
     *
     * @param order    订单信息
     * @param callback 回调
     */
    public void saveOrder(BookOrder order, ResponseCallback callback) {
        String requestParams = JsonRequestBuilder.toJson(order, "Order");
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + "order/SaveOrder");
        HttpClient2.<String>m(url)
                .w(this)
                .c("saveOrder")
                .d(CacheMode.NO_CACHE)
                .y(requestParams)
                .g(callback);

    }
}
