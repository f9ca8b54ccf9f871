package com.caldelio.helper.home.dynamic

import android.content.Context

import com.caldelio.helper.bean.Msg
import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.bean.ResultLoadMessage
import com.caldelio.helper.home.AbsPlayManager
import com.caldelio.helper.network.NetworkCallback
import com.caldelio.helper.network.action.InfoAction

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The Dynamic tab's data: the news of the cached main page, and the system messages. */
class DynamicManager(ctx: Context) : AbsPlayManager(ctx) {

    /** The main page the Play tab cached for the current user (the class simple name plus the player Id). */
    val mainPage by lazy {
        cache.getAsObject(ResultLoadMainPage::class.java.simpleName + (player?.Id ?: "")) as? ResultLoadMainPage
    }

    /** The newest messages (Info/loadMessageList from "-1"); null when the request fails. */
    suspend fun loadMessages(): List<Msg>? = suspendCoroutine { cont ->
        InfoAction.getInstance().loadMessageList(object : NetworkCallback<ResultLoadMessage>() {
            override fun onSuccess(data: ResultLoadMessage?) {
                cont.resume(data?.MsgList)
            }

            override fun onError(error: String?) {
                cont.resume(null)
            }

            override fun onFail(failReason: Any?) {
                cont.resume(null)
            }
        }, player?.Id ?: "", "-1")
    }
}
