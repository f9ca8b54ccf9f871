package com.caldelio.helper.home.data

import android.content.Context

/**
 * 资源名 → 资源id
 */
object ResourceUtils {

    /** 0 when there is no drawable of that name (or no context). */
    @JvmStatic
    fun getDrawableId(context: Context?, name: String): Int =
            context?.resources?.getIdentifier(name, "drawable", context.packageName) ?: 0
}
