/*
 * Turns Android location callbacks into immutable GpsLocation values and fans them out to
 * registered GpsLocationListener objects. Once locationListener is registered with the platform
 * location service, each fix is stored as the latest Located event, logged, then passed to every
 * listener in turn. Provider callbacks only log.
 */
package com.caldelio.core.gps

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger

/**
 * Android GPS 基础引擎实现。
 */
class CoreGpsManager(private val logger: Logger) {

    /**
     * Copy-on-write lets listeners be added or removed during dispatch; a running loop keeps the
     * snapshot taken when it started.
     */
    private val listeners = CopyOnWriteArrayList<GpsLocationListener>()

    /** 最近一次 GPS 事件。 */
    private var lastEvent: GpsEvent? = null

    /** 接收系统定位更新的 [LocationListener]。 */
    val locationListener: LocationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            val gpsLoc = GpsLocation(
                latitude = location.latitude,
                longitude = location.longitude,
                altitude = location.altitude,
                accuracy = location.accuracy,
                speed = location.speed,
                bearing = location.bearing,
                timestamp = location.time
            )

            // 1. 更新状态
            updateState(GpsEvent.Located(gpsLoc))

            // 2. 写入日志
            logger.d("Location: lat=${gpsLoc.latitude}, lng=${gpsLoc.longitude}, accuracy=${gpsLoc.accuracy}m")

            // 3. 分发给所有外部监听器
            listeners.forEach { listener ->
                try {
                    // A listener that throws is logged and skipped, so later listeners still
                    // receive the same fix.
                    listener.onLocation(gpsLoc)
                } catch (e: Exception) {
                    logger.e("Listener dispatch error: ${listener.javaClass.simpleName}", e)
                }
            }
        }

        override fun onProviderDisabled(provider: String) {
            logger.w("Provider disabled: $provider")
        }

        override fun onProviderEnabled(provider: String) {
            logger.i("Provider enabled: $provider")
        }

        @Suppress("DEPRECATION")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            logger.i("Provider status: $provider, status=$status")
        }
    }

    /**
     * Overwrites the previous event, so only the most recent fix is kept.
     */
    private fun updateState(event: GpsEvent) {
        lastEvent = event
    }

    fun addListener(listener: GpsLocationListener) {
        // A listener that is already registered is ignored, so it never receives a fix twice.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: GpsLocationListener) {
        listeners.remove(listener)
    }

    companion object
}
