/*
 * Holds one UserRemover, created on the first getLogoutAction call and reused afterwards.
 */
package com.caldelio.Smarthelper.login

/**
 * 登出操作实例，首次使用时创建。
 */
private val logoutAction: Lazy<app.account.UserRemover> = kotlin.lazy(kotlin.LazyThreadSafetyMode.NONE) { app.account.UserRemover() }

fun getLogoutAction(): app.account.UserRemover = logoutAction.value
