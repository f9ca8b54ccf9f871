/*
 * Base for managers that lazily open the cache, the stored player and a preferences file from the
 * given context, each created once on first access.
 */
package com.caldelio.helper.home

import android.content.Context
import android.content.SharedPreferences
import app.account.PlayerStore
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.common.utils.VooCache

abstract class AbsPlayManager(open val context: Context) {

    val cache by lazy { VooCache.get(context) }
    /** 运动员信息（首次访问后缓存）。 */
    val player:Player? by lazy { PlayerStore.loadFrom(cache) }

    /** 隐私设置 SharedPreferences（首次访问后缓存）。 */
    val privacyPrefs: SharedPreferences by lazy {
        // MODE_PRIVATE limits the file to this app.
        context.getSharedPreferences(
            "caldelio_privacy",
            Context.MODE_PRIVATE
        )
    }
}
