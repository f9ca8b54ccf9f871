/*
 * Finds the course nearest the player, trying a preferences cache limited to six hours and 10 km
 * before asking the server. It also loads the course's branch list and the main page, turning
 * network callbacks into suspending calls. loadNearbyCourse gets a location through
 * requestLocation, which publishes it on the application object that the cache methods read.
 * nearCourse is replaced by NearCourseCallback and then enriched and queried by loadBranchList, so
 * the nearby lookup should run first.
 */
package com.caldelio.helper.home.play

import android.content.Context
import com.caldelio.Smarthelper.career.bean.NearCourse
import com.caldelio.Smarthelper.career.bean.ResultBranchList
import com.caldelio.Smarthelper.career.bean.ResultCourseList
import com.caldelio.Smarthelper.config.SmartHelperApplication
import com.caldelio.common.utils.CommonUtils
import com.caldelio.common.utils.OnCoordinateCallback
import com.caldelio.helper.bean.Location
import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.config.AppConfig
import com.caldelio.helper.home.AbsPlayManager
import com.caldelio.helper.match.BranchCacheHelper
import com.caldelio.helper.network.NetworkCallback
import com.caldelio.helper.network.action.ViperAction
import com.caldelio.helper.play.card.TeeType
import com.caldelio.helper.utils.GPSHelper
import com.caldelio.helper.utils.ModePrefs
import com.caldelio.helper.utils.UnitUtils
import pub.devrel.easypermissions.EasyPermissions
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlayManager(context: Context) : AbsPlayManager(context) {

    /**
     * Starts from the player's current course with distance "0", or empty strings when there is no
     * player.
     */
    private var nearCourse: NearCourse = NearCourse(player?.CourseName ?: "", "0", player?.CourseId ?: "")

    /**
     * Load nearby course from cache.
     */
    fun loadCachedNearCourse(): Boolean {
        // A missing id or name means nothing is cached, and coordinates of exactly 0,0 count as
        // absent.
        val prefs = context.getSharedPreferences("near_course_cache", Context.MODE_PRIVATE)
        val id = prefs.getString("VGNearestCourse_CacheId", null) ?: return false
        val name = prefs.getString("VGNearestCourse_CacheName", null) ?: return false
        val lng = prefs.getFloat("VGNearestCourse_CacheLng", 0f)
        val lat = prefs.getFloat("VGNearestCourse_CacheLat", 0f)
        val time = prefs.getLong("VGNearestCourse_CacheTime", 0L)
        if (lat == 0f && lng == 0f) return false
        // Time is stored in seconds, so the limit is 21600 s: an entry saved at 1000 is stale from
        // 22601 on.
        if (System.currentTimeMillis() / 1000 - time > 60 * 60 * 6) return false

        // Without a current location the cache is not used, and an entry saved more than 10 km
        // away is rejected.
        val currentLocation = SmartHelperApplication.getInstance().location ?: return false
        val deviation = distanceKm(lat.toDouble(), lng.toDouble(), currentLocation.latitude, currentLocation.longitude)
        if (deviation > 10) return false

        // The same course is kept as is, with any fields filled in earlier; otherwise a bare entry
        // replaces it.
        if (nearCourse.CourseId == id) return true

        nearCourse = NearCourse(name, "0", id)
        return true
    }

    private val matchDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun getTodayDate(): String {
        return matchDateFormat.format(Date())
    }

    fun getMatchDate(): String = CommonUtils.convertDateFormat(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd")

    fun getTeeTypeIndex(): Int {
        val teeType = cache.getAsString("me_tee_type")
        // With nothing stored, returns BLUE's code minus one; otherwise returns the number saved
        // by selectTee exactly as stored.
        return if (teeType.isNullOrEmpty()) TeeType.BLUE.code - 1 else teeType.toInt()
    }

    private var loaded = false
    private var holeIndex = 0

    /**
     * Great-circle (haversine) distance in kilometres.
     */
    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Example: one degree of latitude apart on the equator gives latDelta 0.017453 rad, a ≈
        // 7.615e-5, c ≈ 0.017453, so about 111.19 km using the mean Earth radius of 6371 km.
        val latDelta = Math.toRadians(lat2 - lat1)
        val lonDelta = Math.toRadians(lon2 - lon1)
        val a = Math.pow(Math.sin(latDelta / 2), 2.0) + (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(lonDelta / 2), 2.0))
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        return 6371 * c
    }

    private var loadingNearby = false

    suspend fun loadNearbyCourse() {
        // Drops a call made while a lookup is still running; the finally block clears the flag on
        // every exit, early returns included.
        if (loadingNearby) return
        loadingNearby = true
        try {
            // Location comes first because requestLocation stores it on the application object
            // that the cache check reads; without one no request is sent.
            val location = requestLocation() ?: return
            if (loadCachedNearCourse()) return

            // NearCourseCallback resumes this on success, error and failure alike.
            return suspendCoroutine { cont ->
                ViperAction.getInstance().getNearbyFullCourseList(NearCourseCallback(cont, this), player?.Id ?: "", location.longitude.toString(), location.latitude.toString(), "1")
            }
        } finally {
            loadingNearby = false
        }
    }

    private suspend fun requestLocation(): Location? {
        SmartHelperApplication.getInstance().location?.let { return it }
        // A location already known to the application is returned at once; without coarse
        // permission the GPS is never started and the result is null.
        if (!EasyPermissions.hasPermissions(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) return null

        // Waits at most 3000 ms; on timeout the wait is cancelled, the GPS stopped and null
        // returned.
        return withTimeoutOrNull(3000) {
            suspendCancellableCoroutine<Location?> { cont ->
                val gpsHelper = GPSHelper(context)
                val listener = object : OnCoordinateCallback {
                    override fun onCoordinate(latitude: Double, longitude: Double) {
                        val location = Location(longitude, latitude)
                        SmartHelperApplication.getInstance().location = location
                        gpsHelper.stop()
                        // The isActive check prevents a second resume, as when a fix arrives after
                        // the timeout cancelled the wait.
                        if (cont.isActive) cont.resume(location)
                    }
                }
                gpsHelper.listener = listener
                cont.invokeOnCancellation { gpsHelper.stop() }
                try {
                    gpsHelper.start()
                } catch (e: Exception) {
                    // If the GPS cannot start, null is returned without waiting out the timeout.
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
    }

    suspend fun loadMainPage3(context: Context?): ResultLoadMainPage? {
        // A null context returns null before any request, as the version code and name come from
        // it.
        val ctx = context ?: return null
        val userId = player?.Id ?: ""
        val msgMaxId = privacyPrefs.getString("MsgMaxId$userId", "-1") ?: return null

        return suspendCoroutine { cont ->
            ViperAction.getInstance().loadMainPage(object : NetworkCallback<ResultLoadMainPage>() {
                override fun onSuccess(response: ResultLoadMainPage?) {
                    if (response != null) {
                        // Cached under the class's simple name plus the user id, one entry per
                        // user; every other path resumes with null.
                        cache.put(ResultLoadMainPage::class.java.simpleName + userId, response)
                        cont.resume(response)
                    } else cont.resume(null)
                }

                override fun onError(errorJson: String) {
                    cont.resume(null)
                }

                override fun onFail(failReason: Any?) {
                    cont.resume(null)
                }

                override fun onFinish() {}
            }, userId, "-1", msgMaxId, "5",
                CommonUtils.getVersionCode(ctx), CommonUtils.getVersionName(ctx), AppConfig.getLanguageFlag())
        }
    }

    /**
     * Each of onSuccess, onError and onFail resumes the continuation, so loadNearbyCourse carries
     * on whatever the outcome.
     */
    class NearCourseCallback(private val cont: Continuation<Unit>, private val manager: PlayManager) : NetworkCallback<ResultCourseList>() {
        override fun onSuccess(response: ResultCourseList?) {
            // Only the first course is used; an empty or missing list leaves nearCourse and the
            // cache unchanged.
            response?.CourseList?.firstOrNull()?.let {
                manager.nearCourse = NearCourse(it.CourseName, it.Distance, it.CourseId).apply {
                    HasMap = it.HasMap
                    HtmlUrl = it.HtmlUrl
                    CountryName = it.CountryName
                    ProvinceName = it.ProvinceName
                    CityName = it.CityName
                    Longitude = it.Longitude
                    Latitude = it.Latitude
                }
                // Saves the choice with the current location and time, so a lookup within six
                // hours and 10 km skips the server.
                manager.cacheNearCourse(it.CourseId, it.CourseName)
            }
            cont.resume(Unit)
        }

        override fun onError(errorJson: String) {
            cont.resume(Unit)
        }

        override fun onFail(failReason: Any?) {
            cont.resume(Unit)
        }

        override fun onFinish() {}
    }

    fun cacheNearCourse(id: String, name: String) {
        val location = SmartHelperApplication.getInstance().location ?: return
        context.getSharedPreferences("near_course_cache", Context.MODE_PRIVATE).edit().apply {
            putString("VGNearestCourse_CacheId", id)
            putString("VGNearestCourse_CacheName", name)
            putFloat("VGNearestCourse_CacheLng", location.longitude.toFloat())
            putFloat("VGNearestCourse_CacheLat", location.latitude.toFloat())
            // Seconds, matching the age check in loadCachedNearCourse; apply() writes in the
            // background.
            putLong("VGNearestCourse_CacheTime", System.currentTimeMillis() / 1000)
        }.apply()
    }

    /** null when the course refuses the player (ERR.23: members only); any other error gives an empty list. */
    suspend fun loadBranchList(): ResultBranchList? {
        // Requests branches for nearCourse.CourseId, the course the nearby lookup last chose.
        return suspendCoroutine { cont ->
            ViperAction.getInstance().getHoleList(object : NetworkCallback<ResultBranchList>() {
                override fun onSuccess(response: ResultBranchList?) {
                    if (response != null) {
                        // Updates the held nearCourse object in place, so objects returned earlier
                        // by getNearCourse see the new fields too.
                        nearCourse.apply {
                            HtmlUrl = response.HtmlUrl
                            CountryName = response.CountryName
                            ProvinceName = response.ProvinceName
                            CityName = response.CityName
                        }
                        BranchCacheHelper.newInstance().putPressureConfig(response.courseId, response.Relation, response.Interval)
                        cont.resume(response)
                    } else cont.resume(ResultBranchList())
                }

                override fun onError(errorJson: String) {
                    // Refusal is detected by a substring search for ERR.23 in the raw error text.
                    cont.resume(if (errorJson.contains("ERR.23")) null else ResultBranchList())
                }

                override fun onFail(failReason: Any?) {
                    cont.resume(ResultBranchList())
                }

                override fun onFinish() {}
            }, player?.Id, nearCourse.CourseId)
        }
    }

    fun selectTee(teeType: Int) {
        cache.put("me_tee_type", teeType.toString())
    }

    fun getNearCourse(): NearCourse = nearCourse

    /** 记分模式：0=记分卡，2=轨迹 */
    private var scoringType = 2
    /**
     * Trace mode defaults to on and backs isZKOpen; it changes independently of scoringType.
     */
    private var traceMode = true

    fun setScoringType(type: Int) {
        scoringType = type
    }

    fun getScoringType(): Int = scoringType

    fun setTraceMode(trace: Boolean) {
        traceMode = trace
    }

    val isZKOpen: Boolean get() = traceMode

    fun setSecondModeSelected(selected: Boolean) {
        // Stores the inverse: selecting the second mode turns mode one off in ModePrefs.
        ModePrefs.setModeOne(!selected)
    }

    fun isLoaded(): Boolean = loaded

    fun setLoaded(isLoaded: Boolean) {
        this.loaded = isLoaded
    }

    fun setHoleIndex(index: Int) {
        holeIndex = index
    }

    fun getHoleIndex(): Int = holeIndex

    fun announceDistanceUnit(isMeter: Boolean) {
        // Saves one of two unit labels through UnitUtils, the first when isMeter is true.
        if (isMeter) UnitUtils.setUnitCache("米") else UnitUtils.setUnitCache("码")
    }
}
