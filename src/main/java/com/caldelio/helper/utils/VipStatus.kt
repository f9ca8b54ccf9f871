/*
 * Treats a course list or main-page result as VIP when IsVip is 1 or Free is 3, and a null
 * receiver as not VIP.
 */
@file:JvmName("VipStatus")

package com.caldelio.helper.utils

import com.caldelio.Smarthelper.career.bean.ResultCourseList
import com.caldelio.helper.bean.ResultLoadMainPage

fun ResultCourseList?.isCourseVip(): Boolean {
    if (this == null)
        return false
    return this.IsVip == 1 || this.Free == 3
}

fun ResultLoadMainPage?.isMainPageVip(): Boolean {
    if (this == null)
        return false
    return this.IsVip == 1 || this.Free == 3
}
