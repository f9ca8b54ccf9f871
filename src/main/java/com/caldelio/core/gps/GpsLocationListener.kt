package com.caldelio.core.gps

/**
 * GPS 位置监听器接口。
 *
 * 实现此接口可接收每次定位更新。
 */
interface GpsLocationListener {
    /**
     * 收到新的位置更新。
     *
     * @param location 新的定位数据
     */
    fun onLocation(location: GpsLocation)
}
