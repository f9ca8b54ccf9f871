@file:JvmName("PermissionRequestFlag")

package com.caldelio.helper.utils

/**
 * 是否请求过权限
 * */
var isRequestWritePermission: Boolean by DataSP<Boolean>(name = "request", defaultValue = false)
