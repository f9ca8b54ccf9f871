package api;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

/**
 * The booking lists: tee-time products near a place and discount activities, each with its
 * detail. Posted like order.request.OrderRequest; the callback gets the raw reply.
 */
public class ApiManager {

    public static ApiManager instance;

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /** products near a place: user id, longitude, latitude */
    public void request(StringCallback callback, String... args) {
        post("order/GetProductList", ApiParamKeys.userLocationOnlyKeys, callback, args);
    }

    /** one product: user id, product id */
    public void getProductInfo(StringCallback callback, String... args) {
        post("order/GetProductInfo", ApiParamKeys.userIdPairKeys, callback, args);
    }

    /** discount activities: user id */
    public void getActivityList(StringCallback callback, String... args) {
        post("order/GetActyList", ApiParamKeys.userIdOnlyKeys, callback, args);
    }

    /** one activity: user id, activity id */
    public void getActivityInfo(StringCallback callback, String... args) {
        post("order/GetActyInfo", ApiParamKeys.userIdRecordKeys, callback, args);
    }

    private void post(String path, String[] keys, StringCallback callback, String... args) {
        String requestParams = JsonRequestBuilder.buildRequest(keys, args, "Order");
        String url = CommonUtils.buildSignedUrl(requestParams, AppConfig.getApiBaseUrl() + path);
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(requestParams)
                .execute(callback);
    }
}
