/*
 * Shows a course hole map with a ranging overlay, follows the player's GPS fixes and switches the
 * selected hole automatically when the player moves to another hole. onCreate checks the location
 * permission and asks CourseMeasurePresenter to start GPS. The presenter then calls back into
 * showLocation and onGpsStatusView. showMap feeds the map geometry into the ranging view, and
 * onWindowFocusChanged adds the ranging view and the GPS dot view to the layout once. showLocation
 * and triggerQuickPositioning share lastLocationTime, so any hole switch from either one holds off
 * further switches for 10 seconds. The gpsEnabled, gpsUserEnabled and gpsStatusOk flags keep the
 * GPS icon, the ranging view's GPS mode and the user's own toggle in step.
 */
package com.caldelio.helper.measure

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.PointF
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint
import com.caldelio.Smarthelper.playball.HoleLocator
import com.caldelio.Smarthelper.playball.PlayballRangingView
import com.caldelio.Smarthelper.widgets.GpsDotView
import com.caldelio.common.utils.Logger
import com.caldelio.helper.courseInfo.detail.MeasureActivity
import com.caldelio.helper.utils.BranchIndexUtils
import com.caldelio.helper.utils.LocationSettingsHelper

import app.util.ActionRegistry
import app.util.GeoUtils2

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

open class CourseMeasureActivity : MeasureActivity() {

    companion object {
        private const val TAG = "CourseMeasureActivity"
    }

    private var mTvDistanceLeft: TextView? = null
    private var mTvDistanceRight: TextView? = null

    /**
     * Does the nearby, next and closest hole lookups that showLocation and triggerQuickPositioning
     * use to choose a hole.
     */
    private val mAutoSwitchHole: HoleLocator by lazy { HoleLocator() }

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so this view and mShldView must only be
     * touched from the UI thread.
     */
    private val mPlayballRangingView: PlayballRangingView by lazy(mode = LazyThreadSafetyMode.NONE) { PlayballRangingView(this) }

    private val mShldView by lazy(mode = LazyThreadSafetyMode.NONE) { GpsDotView(this) }

    private var mLayPnTitleSwitchHole: LinearLayout? = null

    private var mBtnNextHole: Button? = null

    private var mBtnPreviousHole: Button? = null

    private var mIvGps: ImageView? = null

    /**
     * Coordinates of the last fix; while both are still 0.0, triggerQuickPositioning treats the
     * position as unknown and does nothing.
     */
    private var latitude: Double = 0.0

    private var longitude: Double = 0.0

    /**
     * Time of the last automatic hole switch, from either showLocation or triggerQuickPositioning;
     * both refuse to switch again within 10 000 ms of it.
     */
    private var lastLocationTime = 0L

    private var tv_holenumber: TextView? = null

    /**
     * Branch index and hole index of the last automatic switch, both -1 until one happens.
     */
    private var bi = -1

    private var hi = -1

    private var gpsEnabled = true

    /**
     * Set on every resume and cleared only once triggerQuickPositioning gets past all its guards,
     * so the first usable fix can still jump to the closest hole.
     */
    private var needQuickPosition = true

    private var quickPositionRetry: Runnable? = null

    /**
     * onWindowFocusChanged runs on every focus change, and this flag keeps the overlay views from
     * being added more than once.
     */
    private var viewsNotAdded = true

    var gpsStatusOk = true

    /**
     * The user's own GPS toggle; onGpsStatusView turns GPS mode back on only while this is true.
     */
    private var gpsUserEnabled = true

    /**
     * Gates the automatic hole switch in showLocation; retryHandler sets it back to true whenever
     * it handles a message.
     */
    private var canUpdateLocation = true

    override fun createPresenter(): CourseMeasurePresenter {
        return CourseMeasurePresenter(this)
    }

    override fun showMap(bitmap: Bitmap?, ae: Double?, an: Double?, be: Double?, bn: Double?, ge: Double?, gn: Double?, mTeeE: Double?, mTeeN: Double?, mGreen1PointList: ArrayList<ConnectPoint?>?, pointA: PointF?, pointB: PointF?) {
        super.showMap(bitmap, ae, an, be, bn, ge, gn, mTeeE, mTeeN, mGreen1PointList, pointA, pointB)

        // Both the presenter's center point and the A/B pixel points are needed for the coordinate
        // conversion, so the overlay is left unchanged if either is missing.
        val centerPoint = mPresenter?.centerPoint
        if (centerPoint == null) {
            return
        }

        if (pointA == null || pointB == null) {
            return
        }

        val ax = pointA.x.toDouble()
        val ay = pointA.y.toDouble()
        val bx = pointB.x.toDouble()
        val by = pointB.y.toDouble()

        // The converted point is later passed to setGreenPosition as the green's place on the
        // overlay.
        val point = GeoUtils2.inverseConvertCoordinate(
                mapHeight,
                mapWidth,

                centerPoint.x,
                centerPoint.y,

                ax,
                ay,
                bx,
                by
        )

        Logger.error(TAG, "A x=$ax, y=$ay B x=$bx, y=$by; ge=$ge, gn=$gn, mTeeE=$mTeeE");

        // Null green and tee coordinates are passed as 0.0 so the ranging view always receives
        // numbers.
        mPlayballRangingView.setMapParams(
                mapHeight.toDouble(),
                mapWidth.toDouble(),

                ay,
                ax,
                by,
                bx,

                ge ?: 0.0,
                gn ?: 0.0,

                mTeeE ?: 0.0,
                mTeeN ?: 0.0
        )

        mPlayballRangingView.setGreenPosition(point.x, point.y)
    }

    /**
     * from is a branch index and to is a hole index within it, e.g. from = 1, to = 2 selects hole
     * 11 and from = 0, to = 4 selects hole 4.
     */
    fun showHoleNumber(from: Int, to: Int) {
        var value = to
        // holes of the second branch follow the first nine
        if (from > 0) {
            value += 9
        }
        mPresenter.selectHole(value)
    }

    /**
     * EasyPermissions calls this again once request code 1003 is granted, so GPS starts without
     * another tap.
     */
    @AfterPermissionGranted(1003)
    private fun checkPerm() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            presenter?.startGps()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.suspend_call_remind)
            builder.setMessage(R.string.suspend_call_remind_title)
            builder.setPositiveButton("确定") { _, _ ->
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_location), 1003, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            builder.setNegativeButton("取消", null)
            builder.setCancelable(false)
            builder.show()
        }
    }

    override fun initTeeView() {
        super.initTeeView()
        mLayPnTitleSwitchHole = findViewById(R.id.lay_pn_title_switch_hole)
        mBtnPreviousHole = findViewById(R.id.btn_previous_hole)
        mBtnNextHole = findViewById(R.id.btn_next_hole)
        mTvDistanceLeft = findViewById(R.id.tv_horizontal_distance_left)
        mTvDistanceRight = findViewById(R.id.tv_horizontal_distance_right)
        mIvGps = findViewById(R.id.rb_red_s)
        tv_holenumber = findViewById(R.id.tv_holenumber)
        // Listeners are bound here, after the views are looked up, so the ranging view's callbacks
        // can reach the icon, the GPS dot and the hole number text.
        bindRangingListener()

        mPlayballRangingView.setGpsDotLocation { x: Float, y: Float -> updateGpsDotPosition(x, y) }
        mPlayballRangingView.setGpsLocation { b: Boolean -> applyGpsState(b) }
        mPlayballRangingView.setGetdistanceclick { i: Int -> onGetDistanceClick(i) }

        mIvGps?.setOnClickListener(this)
        mBtnPreviousHole?.setOnClickListener(this)
        mBtnNextHole?.setOnClickListener(this)
        mLayPnTitleSwitchHole?.setOnClickListener(this)
    }

    /**
     * checkGpsEnabled calls onGpsOn or onGpsSetting on the view itself before it returns its
     * result.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        if (v == mIvGps) {
            if (gpsEnabled) {
                // Clearing gpsUserEnabled stops onGpsStatusView from turning GPS back on when the
                // provider reports it is enabled.
                gpsUserEnabled = false
                gpsStatusOk = false
                gpsEnabled = false
                changeGPSIconStateOFF()
                mPlayballRangingView.disableGpsMode()
            } else {
                gpsUserEnabled = true
                //判断gps是否真的可用
                if (presenter?.checkGpsEnabled() == true) {
                    gpsStatusOk = true
                    changeGPSIconStateOn()
                    setBallIsBlue(true)
                    mPlayballRangingView.enableGpsMode()
                } else {
                    onGpsSetting()
                    changeGPSIconStateOFF()
                    mPlayballRangingView.disableGpsMode()
                }

            }
        } else if (v == mLayPnTitleSwitchHole) {
            // Each of the three controls logs its own event code after acting.
            showHoleSelector()
            ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.3")
        } else if (v == mBtnPreviousHole) {
            mPresenter.previousHole()
            ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.1")
        } else if (v == mBtnNextHole) {
            mPresenter.nextHole()
            ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.2")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission check runs on every create, so a granted permission starts GPS right
        // away.
        checkPerm()
        sandHoleLast.visibility = View.GONE
        sandHoleNext.visibility = View.GONE
    }

    override fun onGpsOn() {
        mPlayballRangingView.enableGpsMode()
        mIvGps?.setBackgroundResource(R.mipmap.ic_course_gps_open)
        setBallIsBlue(true)
    }

    override fun onGpsSetting() {
        with(LocationSettingsHelper) { openLocationSettings() }
    }

    /**
     * Called with the provider's status; a disabled provider always turns GPS mode off, but an
     * enabled one turns it on only if the user had not switched it off.
     */
    override fun onGpsStatusView(enabled: Boolean) {
        if (enabled) {
            if (gpsUserEnabled) {
                gpsStatusOk = true
                gpsEnabled = true
                changeGPSIconStateOn()
                setBallIsBlue(true)
                mPlayballRangingView.enableGpsMode()
            }
        } else {
            gpsStatusOk = false
            gpsEnabled = false
            mIvGps?.setBackgroundResource(R.mipmap.ic_course_gps_close)
            mPlayballRangingView.disableGpsMode()
        }
    }

    override fun onResume() {
        super.onResume()
        // An immediate try succeeds only if branches are loaded, a fix is stored and no switch
        // happened in the last 10 s; otherwise one retry runs 3 s later.
        needQuickPosition = true
        triggerQuickPositioning()
        if (needQuickPosition) {
            // Removing any pending retry first keeps repeated resumes from stacking callbacks.
            cancelQuickPositionRetry()
            quickPositionRetry = Runnable {
                if (needQuickPosition) {
                    triggerQuickPositioning()
                }
            }
            retryHandler.postDelayed(quickPositionRetry!!, 3_000)
        }
    }

    @SuppressLint("HandlerLeak")
    private val retryHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            canUpdateLocation = true
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes come after layout, so the overlay is added only once the window is shown.
        if (this.viewsNotAdded) {
            mPlayballRangingView.layoutParams = ViewGroup.LayoutParams(mapHeight, mapWidth)
            measureViewLayout?.addView(mPlayballRangingView)
            measureViewLayout?.addView(mShldView)
            viewsNotAdded = false
        }
    }

    /**
     * Stores the fix, moves the GPS marker while GPS is on, tries the quick jump if it is still
     * pending and then runs the throttled next-hole switch.
     */
    override fun showLocation(location: Location?) {
        location?.let {
            val currentHole = presenter?.holeNumber ?: 0
            val branch = BranchIndexUtils.branchOf(currentHole)
            val index = BranchIndexUtils.offsetInBranch(currentHole)
            val nearby = mAutoSwitchHole.findHoleNearby(this, it, presenter?.branches, branch, index)
            latitude = it.latitude
            longitude = it.longitude
            if (needQuickPosition) {
                triggerQuickPositioning()
            }
            // While GPS is on the marker follows the fix whether or not a nearby hole was found.
            if (nearby == null && gpsEnabled) {
                mPlayballRangingView.setGpsPosition(latitude, longitude)
                changeGPSIconStateOn()
            }
            if (nearby != null) {
                if (gpsEnabled) {
                    mPlayballRangingView.setGpsPosition(latitude, longitude)
                    changeGPSIconStateOn()
                }
            }
            if (canUpdateLocation) {
                val now = System.currentTimeMillis()
                // switch holes at most once every 10 seconds
                if (now - lastLocationTime < 10_000) {
                    return
                }
                val nextHole = mAutoSwitchHole.findNextHole(this, it, presenter?.branches, branch, index)
                // Only a hole that differs from the current branch or hole index restarts the 10 s
                // throttle.
                if (nextHole != null && (index != nextHole.holeIndex || branch != nextHole.branchIndex)) {
                    lastLocationTime = now
                    bi = nextHole.branchIndex
                    hi = nextHole.holeIndex
                    showHoleNumber(bi, hi)
                }
            }
        }
    }

    fun setBallIsBlue(isBlue: Boolean) {
        mPlayballRangingView.dragging = isBlue
    }

    fun cancelQuickPositionRetry() {
        quickPositionRetry?.let { retryHandler.removeCallbacks(it) }
        quickPositionRetry = null
    }

    /**
     * Jumps to the closest hole using the stored coordinates instead of the next hole; any early
     * return leaves needQuickPosition set so a later fix or the retry tries again.
     */
    fun triggerQuickPositioning() {
        val presenter = presenter ?: return
        val branches = presenter.branches ?: return
        if (branches.isEmpty()) {
            return
        }
        if (latitude == 0.0 && longitude == 0.0) {
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastLocationTime < 10_000) {
            return
        }
        // A Location is built from the stored coordinates because findClosestHole takes a
        // Location, not a pair of numbers.
        val location = Location("quick").apply {
            latitude = this@CourseMeasureActivity.latitude
            longitude = this@CourseMeasureActivity.longitude
        }
        val currentHole = presenter.holeNumber
        val branch = BranchIndexUtils.branchOf(currentHole)
        val index = BranchIndexUtils.offsetInBranch(currentHole)
        val nearby = mAutoSwitchHole.findClosestHole(this, location, branches, branch, index)
        if (nearby != null && (index != nearby.holeIndex || branch != nearby.branchIndex)) {
            lastLocationTime = now
            bi = nearby.branchIndex
            hi = nearby.holeIndex
            showHoleNumber(bi, hi)
        }
        // Once the guards pass, the quick jump counts as done even when the closest hole is
        // already the current one.
        needQuickPosition = false
        cancelQuickPositionRetry()
    }

    override fun setHoleInfo(l: String?, r: String?) {
        super.setHoleInfo(l, r)
        mTvDistanceLeft?.text = l
        mTvDistanceRight?.text = r
    }

    /**
     * Besides the text, the tees are rebuilt for currentHole and the adapter refreshed so the tee
     * list matches.
     */
    fun setHoleNumber(distance: Int) {
        tv_holenumber?.text = "$distance"
        refreshTees(currentHole)
        teeAdapter.notifyDataSetChanged()
    }

    private fun applyGpsState(isOn: Boolean) {
        if (isOn) {
            changeGPSIconStateOn()
        } else {
            changeGPSIconStateOFF()
        }
    }

    private fun onGetDistanceClick(distance: Int) {
        setHoleNumber(distance)
    }

    private fun updateGpsDotPosition(x: Float, y: Float) {
        // (-1, -1) means there is no dot position to show.
        if (x == -1f && y == -1f) {
            mShldView.visibility = View.GONE
        } else {
            mShldView.visibility = View.VISIBLE
            // Half of DO_WITH_HEIGHT is subtracted on both axes so the dot's centre, not its
            // corner, sits on (x, y).
            mShldView.x = x - GpsDotView.DO_WITH_HEIGHT / 2
            mShldView.y = y - GpsDotView.DO_WITH_HEIGHT / 2
        }
    }

    /**
     * Open so subclasses can rebind; a dragged green position is passed to the presenter, which
     * stores it.
     */
    open fun bindRangingListener() {
        mPlayballRangingView.setEventIdListener(object : PlayballRangingView.MoveListener {
            override fun onMoveGreen(x: Double, y: Double) {
                Logger.error("green", "onMoveGreen x=$x" + "y=" + y)
                presenter?.updateGreenLocation(x, y)
            }

            override fun onMoveGps() {

            }

            override fun onMoveCenter() {

            }
        })
    }

    /**
     * Both icon helpers also set gpsEnabled, which showLocation reads to decide whether the marker
     * moves.
     */
    fun changeGPSIconStateOFF() {
        gpsEnabled = false
        mIvGps?.setBackgroundResource(R.mipmap.ic_course_gps_close)
    }

    fun changeGPSIconStateOn() {
        gpsEnabled = true
        mIvGps?.setBackgroundResource(R.mipmap.ic_course_gps_open)
    }

    /**
     * Defaults of 1920 and 1080 apply only when the presenter is missing or has a different type.
     */
    private val mapWidth: Int
        get() = presenter?.mapWidth ?: 1920

    private val mapHeight: Int
        get() = presenter?.mapHeight ?: 1080

    private val presenter: CourseMeasurePresenter?
        get() {
            // The safe cast yields null instead of throwing when mPresenter is not a
            // CourseMeasurePresenter.
            return mPresenter as? CourseMeasurePresenter
        }
}
