package com.caldelio.core.gps

/**
 * GPS 模块事件。
 */
sealed class GpsEvent {
    /** 收到新的位置更新 */
    data class Located(val location: GpsLocation) : GpsEvent()
}
