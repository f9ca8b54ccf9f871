/*
 * Reads the cached main-page result for the current player and reports whether its HasHardware
 * flag is exactly "1"; a missing entry or one of another type yields false.
 */
package com.caldelio.helper.utils

import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.config.BaseA

import kotlin.jvm.JvmStatic

object HardwareUtils {
    /**
     *@description   缓存的首页数据中是否有硬件
     */
    @JvmStatic
    fun BaseA.hasHardware(): Boolean {
        val cached: Any? = mVooCache.getAsObject(ResultLoadMainPage::class.java.simpleName + mPlayer.Id)
        if (cached != null && cached is ResultLoadMainPage) {
            return cached.HasHardware == "1"
        }
        return false
    }
}
