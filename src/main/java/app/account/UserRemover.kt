package app.account

import android.content.Context
import com.lidroid.xutils.exception.HttpException
import com.caldelio.Smarthelper.config.ApiParamKeys
import com.caldelio.common.utils.JsonRequestBuilder
import com.caldelio.helper.config.AppConfig
import app.callback2.HttpCallback
import app.callback2.HttpSender
import app.callback2.LoadingOverListener
import app.callback2.MessageFetcher

/**
 * 删除用户账号 API 调用类
 *
 * 实现 MessageFetcher 接口，封装删除用户的网络请求逻辑
 * 使用 ApiParamKeys 中定义的参数常量构造请求参数
 */
class UserRemover : MessageFetcher, ApiParamKeys {

    override fun getMessage(
        context: Context?,
        loadListener: LoadingOverListener?,
        vararg params: String?
    ) {
        val json = JsonRequestBuilder.buildRequest(
            ApiParamKeys.userPingKeys,
            params,
            "User"
        )

        // Nothing is returned to the caller; the outcome only reaches the listener, which may be
        // null.
        HttpSender.postRequest(
            context,
            AppConfig.getApiBaseUrl() + "viper/removeUser",
            json,
            UserRemoveCallback(loadListener)
        )
    }

    /**
     * 删除用户请求的回调实现
     */
    private class UserRemoveCallback(
        private val loadListener: LoadingOverListener?
    ) : HttpCallback {

        /**
         * The listener gets null only for a SUC reply; an error reply or a failure gives it the
         * reply or the failure message.
         */
        override fun onSuccess(t: String?) {
            loadListener?.loadingOver(if (t != null && t.contains("SUC")) null else t)
        }

        override fun onFailure(error: HttpException?, msg: String?) {
            loadListener?.loadingOver(msg ?: "")
        }

        /**
         * Progress and start events are ignored.
         */
        override fun onLoading(total: Long, current: Long, isUploading: Boolean) {
        }

        override fun onStart() {
        }
    }
}
