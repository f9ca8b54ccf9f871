/*
 * Obtains one network-based coordinate and passes it to listener. start reports the last known
 * network location at once if there is one. Otherwise it registers this object for updates, and
 * onLocationChanged reports the first fix and then unregisters. listener must be set before start,
 * because a null listener drops the result. stop unregisters when the caller gives up before a fix
 * arrives.
 */
package com.caldelio.helper.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.view.View
import com.caldelio.Smarthelper.R
import com.caldelio.common.utils.Logger
import com.caldelio.common.utils.OnCoordinateCallback
import pub.devrel.easypermissions.EasyPermissions

class GPSHelper(val context: Context) : LocationListener {
    /**
     * This is null if the service is unavailable, and then every call on it does nothing through
     * the safe calls.
     */
    private val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    var listener: OnCoordinateCallback? = null

    /**
     * Removing updates right after reporting turns the continuous registration into a single fix.
     */
    override fun onLocationChanged(location: Location) {
        Logger.log("GPSHelper", "onLocationChanged latitude=${location.latitude} longitude=${location.longitude}")
        listener?.onCoordinate(location.latitude, location.longitude)
        locationManager?.removeUpdates(this)
    }

    /**
     * start does not check permission itself, so callers need location permission before calling
     * it.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        val location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location != null) {
            listener?.onCoordinate(location.latitude, location.longitude)
            Logger.log("GPSHelper", "latitude=${location.latitude} longitude=${location.longitude}")
        } else {
            // Zero minimum time and distance ask the provider to deliver updates as soon as it has
            // them.
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0f, this
            )
        }
    }

    fun stop() {
        locationManager?.removeUpdates(this)
    }

    /**
     * With coarse location permission this starts at once. Without it, a rationale dialog appears
     * only when context is an Activity, and confirming asks EasyPermissions for the permission
     * with REQUEST_CODE_LOCATION. For any other context nothing happens.
     */
    private fun tryStartLocation(view: View) {
        val hasPermission = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (hasPermission) {
            start()
        } else {
            if (context is Activity) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.permission_needed)
                    .setMessage(R.string.permission_location_rationale)
                    .setPositiveButton("确定") { _, _ ->
                        EasyPermissions.requestPermissions(
                            context,
                            context.getString(R.string.easy_rationale),
                            REQUEST_CODE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    }
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show()
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_LOCATION  = 1002
    }
}
