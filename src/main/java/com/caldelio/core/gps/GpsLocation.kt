package com.caldelio.core.gps

/**
 * 不可变位置数据。
 *
 * @property latitude 纬度
 * @property longitude 经度
 * @property altitude 海拔（米）
 * @property accuracy 定位精度（米），值越小越精确
 * @property speed 移动速度（米/秒）
 * @property bearing 移动方向（度）
 * @property timestamp 定位时间戳（毫秒）
 */
data class GpsLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val accuracy: Float = 0f,
    val speed: Float = 0f,
    val bearing: Float = 0f,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * The timestamp of ZERO is fixed once, when the class is initialised.
     */
    companion object {
        /** 空位置 */
        @JvmField
        val ZERO = GpsLocation(0.0, 0.0, accuracy = 0f)
    }
}
