package com.caldelio.helper.bean

/**
 * Description Vip类型
 *
 */
//试用用户
const val TRIAL = 1
//VIP用户
const val VIP = 2
//免费用户
const val FREE = 3
