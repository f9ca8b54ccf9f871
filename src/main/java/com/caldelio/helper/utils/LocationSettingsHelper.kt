/*
 * Shows a toast prompt, then opens the system location source settings with request code 0, so the
 * return arrives in this Activity's onActivityResult.
 */
package com.caldelio.helper.utils

import android.app.Activity
import android.content.Intent
import com.caldelio.Smarthelper.R
import com.caldelio.common.utils.ToastUtils
import kotlin.jvm.JvmStatic

object LocationSettingsHelper {
    @JvmStatic
    fun Activity.openLocationSettings() {
        // 提示用户开启定位服务
        ToastUtils.showToastResId(this, R.string.map_please_gps_location)
        val locationIntent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivityForResult(locationIntent, 0)
    }
}
