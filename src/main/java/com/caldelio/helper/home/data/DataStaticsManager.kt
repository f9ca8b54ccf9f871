package com.caldelio.helper.home.data

import android.content.Context

import com.caldelio.Smarthelper.career.bean.DataStaticsMainBean
import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.home.AbsPlayManager
import com.google.gson.Gson

import app.callback2.LoadingOverListener
import app.scorecard3.StatsFetcher

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 数据页的数据：首页缓存、生涯统计（viper/getStatData，类型 1）、记分卡入口的首次查看标记
 */
class DataStaticsManager(ctx: Context) : AbsPlayManager(ctx) {

    // Same file and key as CareerMStatMainF's card badge.
    private val prefs by lazy { context.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE) }

    /** The main page PlayManager.loadMainPage3 cached for this player, or null. */
    fun getMainPage(): ResultLoadMainPage? =
            cache.getAsObject(ResultLoadMainPage::class.java.simpleName + (player?.Id ?: "")) as? ResultLoadMainPage

    /**
     * The summary stats. A fresh reply is cached under the bean's simple name (as StatsPresenter does);
     * on a failed load the cached bean is returned, and with none an all-zero bean.
     */
    suspend fun loadStatics(): DataStaticsMainBean = suspendCoroutine { cont ->
        StatsFetcher().getMessage(context, LoadingOverListener { result ->
            var bean = (result as? String)?.let { Gson().fromJson(it, DataStaticsMainBean::class.java) }
            if (bean?.avg_score != null) {
                cache.put(DataStaticsMainBean::class.java.simpleName, bean)
            } else {
                bean = cache.getAsObject(DataStaticsMainBean::class.java.simpleName) as? DataStaticsMainBean
                        ?: DataStaticsMainBean("0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0")
            }
            cont.resume(bean)
        }, player?.Id ?: "", "1")
    }

    fun isFirstSeeCard(): Boolean = prefs.getBoolean("key_first_see_card", true)

    fun markCardSeen() {
        prefs.edit().putBoolean("key_first_see_card", false).apply()
    }
}
