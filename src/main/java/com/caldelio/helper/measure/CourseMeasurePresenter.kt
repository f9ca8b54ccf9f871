/*
 * Extends the course map presenter with GPS start-up and status checks, the values the measure
 * activity reads, and storage of a green position the user has dragged. startGps checks the
 * provider, attaches GpsManager and registers MyLocationCallback, which forwards each fix and each
 * status change to the view.
 */
package com.caldelio.helper.measure

import android.location.Location

import com.caldelio.Smarthelper.beans.Branch
import com.caldelio.helper.match.BranchCacheHelper
import com.caldelio.helper.utils.BranchIndexUtils
import com.caldelio.helper.utils.GpsManager

import app.course.map.CourseMapPresenter
import app.course.map.CourseMapView

class CourseMeasurePresenter(view: CourseMapView) : CourseMapPresenter(view) {

    val holeNumber: Int
        get() = holeIndex

    val mapWidth: Int
        get() = screenHeight

    val mapHeight: Int
        get() = screenWidth

    /**
     * Never null: an empty list stands in until branchList is loaded.
     */
    val branches: List<Branch>
        get() = branchList ?: ArrayList()

    //请求GPS
    fun startGps() {
        // The check runs first so the view shows the GPS-on state or opens the settings before
        // updates begin.
        checkGpsEnabled()
        GpsManager.getInstance().attach()
        GpsManager.getInstance().listener(MyLocationCallback())
    }

    // 检查GPS是否打开
    fun checkGpsEnabled(): Boolean {
        val open = GpsManager.getInstance().isOpen
        if (!open) {
            view.onGpsSetting()
        } else {
            view.onGpsOn()
        }
        return open
    }

    /**
     * x is stored as the green's longitude and y as its latitude, both as strings, on the current
     * hole and on the matching hole in branchList.
     */
    fun updateGreenLocation(x: Double, y: Double) {
        try {
            val number = holeIndex
            val branchIndex = BranchIndexUtils.branchOf(number)
            val holeIndex = BranchIndexUtils.offsetInBranch(number)
            currentHole?.userGreenLongitude = x.toString()
            currentHole?.userGreenLatitude = y.toString()
            val branches = branchList
            // List.get throws on an out-of-range index; the catch below only prints it, so nothing
            // is written.
            val hole = branches?.get(branchIndex)?.Hole?.get(holeIndex)
            hole?.let {
                it.userGreenLongitude = x.toString()
                it.userGreenLatitude = y.toString()
                // The branch cache is written only when the hole exists in branchList.
                BranchCacheHelper.newInstance().writeLocalBranchByGreen(courseId, branchList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class MyLocationCallback : GpsManager.LocationCallback {
        override fun onLocation(location: Location) {
            view.showLocation(location)
        }

        override fun onStatus(enabled: Boolean) {
            view.onGpsStatusView(enabled)
        }
    }
}
