package com.caldelio.helper.utils

import android.content.Context
import com.caldelio.Smarthelper.config.SmartHelperApplication

/**
 * The Play tab's mode choice (mode one or mode two), kept across starts.
 */
object ModePrefs {
    private fun prefs() = SmartHelperApplication.getAppContext().getSharedPreferences("play_mode", Context.MODE_PRIVATE)

    @JvmStatic
    fun isModeOne(): Boolean = prefs().getBoolean("mode_one", true)

    @JvmStatic
    fun setModeOne(modeOne: Boolean) = prefs().edit().putBoolean("mode_one", modeOne).apply()
}
