package api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

/**
 * Booking requests: bookable products near a location, discount activities, and the detail of one
 * of each. Lazily created singleton, like the other order requests.
 */
public class ApiManager implements ApiParamKeys {

    public static ApiManager instance;

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Products near a location. infos: user id, longitude, latitude.
     */
    public void request(StringCallback callback, String... infos) {
        post("order/getProductList", userLocationOnlyKeys, infos, callback);
    }

    /**
     * infos: user id, product id.
     */
    public void getProductInfo(StringCallback callback, String... infos) {
        post("order/getProductInfo", userIdPairKeys, infos, callback);
    }

    /**
     * infos: user id.
     */
    public void getActivityList(StringCallback callback, String... infos) {
        post("order/getActivityList", userIdOnlyKeys, infos, callback);
    }

    /**
     * infos: user id, activity id.
     */
    public void getActivityInfo(StringCallback callback, String... infos) {
        post("order/getActivityInfo", userIdRecordKeys, infos, callback);
    }

    private void post(String path, String[] keys, String[] infos, StringCallback callback) {
        String json = JsonRequestBuilder.buildRequest(keys, infos, "Order");
        OkGo.<String>post(CommonUtils.buildSignedUrl(json, AppConfig.getApiBaseUrl() + path))
                .tag(this).cacheMode(CacheMode.NO_CACHE).upJson(json).execute(callback);
    }
}
