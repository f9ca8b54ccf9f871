/*
 * Lazily reads the current user's main-page result from the cache, keyed by class name plus user
 * Id, yielding null when absent or mistyped.
 */
package com.caldelio.helper.home.me

import android.content.Context

import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.home.AbsPlayManager

class MineManager(ctx: Context) : AbsPlayManager(ctx) {

    // 按当前用户 Id 从缓存读取首页数据
    val mainPageData by lazy {
        cache.getAsObject(ResultLoadMainPage::class.java.simpleName + (player?.Id ?: ""))
                as? ResultLoadMainPage
    }

}
