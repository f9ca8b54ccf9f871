/*
 * Runs the home play screen, where the user picks a course, one or two nine-hole branches, a tee,
 * a scoring mode and players, and then starts a single or group round or resumes an unfinished
 * one. onViewCreated restores saved players, seeds nearCourse from the logged-in player, builds
 * the views, loads the nearby course and its branches, and reads the cached main page into the
 * unfinished-match list. The start button checks first for a personal round held in ScoreCache,
 * then for server-side unfinished group matches, and only then starts a new match. One player goes
 * through the presenter. More players go through CreateMatchV2Action, BeginMatchAction and
 * openGroupMatch. playerList, selectedBranches, nearCourse, hasMap and needRefresh are shared by
 * these paths, and onResume uses needRefresh and two preference flags to reset the screen after
 * another screen returns.
 */
package com.caldelio.helper.home.play

import app.callback2.LoadingOverListener as ActionCallback
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import app.util.ActionRegistry
import app.util.AppLogger
import app.util.ExitConfirmHelper
import app.util.WeatherUtils as WeatherFormatter
import com.caldelio.Smarthelper.R
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.caldelio.Smarthelper.beans.Branch
import com.caldelio.Smarthelper.beans.Clubs
import com.caldelio.Smarthelper.beans.Hole
import com.caldelio.Smarthelper.career.bean.NearCourse
import com.caldelio.Smarthelper.career.bean.ResultBranchList
import com.caldelio.Smarthelper.config.PlayContract
import com.caldelio.Smarthelper.config.SmartHelperApplication
import com.caldelio.Smarthelper.mine.QrCardActivity
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA
import com.caldelio.Smarthelper.playball.PlayballPersonalFairwayActivity
import com.caldelio.Smarthelper.playball.group.CreateMatchV2Action
import com.caldelio.Smarthelper.playball.group.CreateMatchV2Activity
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2
import com.caldelio.Smarthelper.welcome.WelcomeGuideA
import com.caldelio.common.utils.AppDialog
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.abs.AbsBaseFragment
import com.caldelio.helper.bean.Players
import com.caldelio.helper.bean.RequestBeginMatch
import com.caldelio.helper.bean.ResultGroupMatch
import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.bean.ResultUnfinishedMatches
import com.caldelio.helper.config.AppConfig
import com.caldelio.helper.home.sumPar
import com.caldelio.helper.home.main.courseInfo.CourseInfoActivity
import com.caldelio.helper.home.play.adapter.BranchAdapter
import com.caldelio.helper.home.play.adapter.MatchesAdapter
import com.caldelio.helper.home.play.adapter.PlayerItemAdapter
import com.caldelio.helper.home.play.view.PlayTeeDialog
import com.caldelio.helper.home.play.view.getTeeIndex as teeIndexOf
import com.caldelio.helper.home.play.view.getTeeData as teeStyleOf
import com.caldelio.helper.home.play.view.getTeeType as teeTypeOf
import com.caldelio.helper.match.AddPlayerA
import com.caldelio.helper.match.BranchCacheHelper
import com.caldelio.helper.match.MatchInfoA
import com.caldelio.helper.match.searchCourse.SelectCourseActivity
import com.caldelio.helper.module.me.vip.PayVipActivity
import com.caldelio.helper.network.NetworkCallback
import com.caldelio.helper.network.action.ViperAction
import com.caldelio.helper.play.card.RecordCardA
import com.caldelio.helper.play.card.TeeType
import com.caldelio.helper.play.record.RecordMeasureA
import com.caldelio.common.utils.CommonUtils
import com.caldelio.helper.utils.showConfirmDialog
import com.caldelio.helper.utils.ModePrefs
import com.caldelio.helper.utils.isMainPageVip
import com.caldelio.helper.view.CustomDialog
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity
import app.geo.GeoTracker
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.api.BeginMatchRequest as BeginMatchAction
import app.api.MatchInfoRequest as GroupMatchInfoAction
import app.api.PlayersListRequest as GroupPlayersAction
import app.api.RemoveMatchTask as QuitMatchAction
import app.api.RemovePlayerTask as RemovePlayerAction
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.match.SingleMatchHelper as MatchPresenter
import app.match.MatchView
import prefs.PreferenceHelper as PrefsProvider
import pub.devrel.easypermissions.EasyPermissions
import app.scorecard3.ScoreCache
import app.scorecard3.StatsAdapter as TextListAdapter
import app.transform.CircleCropTransform as CircleTransform
import app.util.GeoUtils2 as StatusBarUtils
import weather.WeatherFetcher

/**
 * Implements PlayContract and MatchView, so the presenter and the match flow read the chosen
 * course, branches, tee code, scoring type, play date and map flag back from this fragment.
 */
class PlayFragment : AbsBaseFragment(), PlayContract, AdapterView.OnItemClickListener, View.OnClickListener, MatchView {
    /**
     * The lateinit views are bound in onCreateView, and reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var selectCourseView: View
    private lateinit var tvCourseName: TextView
    private lateinit var tvHole: TextView
    private lateinit var tvPar: TextView
    /**
     * The two mode tabs are looked up in initViews and may be absent from the layout, so every use
     * goes through a safe call.
     */
    private var tvModeOne: TextView? = null
    private var tvModeTwo: TextView? = null
    private lateinit var tvRecordTrack: TextView
    private lateinit var tvRecordCard: TextView
    private lateinit var tvTee: TextView
    private lateinit var ivPlayerAdd: ImageView
    private lateinit var rl_personal_unfinished: View
    private lateinit var tv_course: TextView
    private lateinit var tv_date: TextView
    private lateinit var scrollView: PullToRefreshScrollView
    private lateinit var ivScanMenu: ImageView

    /**
     * 记分模式：2=轨迹，0=记分卡
     */
    private var recordMode: Int = 2

    /**
     * Built on first read, and null if the fragment is not attached at that moment. The selection
     * callback receives this fragment so it can update the tee through the companion accessors.
     */
    private val teeDialog: PlayTeeDialog? by lazy {
        activity?.let { act ->
            PlayTeeDialog(act).also { dialog ->
                dialog.teeSelectedListener = TeeTypeSelectCallback(this@PlayFragment)
            }
        }
    }

    /**
     * Kept so that the menu's own click handlers can dismiss it. The dismiss listener clears it
     * again.
     */
    private var scanMenuWindow: PopupWindow? = null
    /**
     * The page last read from the cache in loadMainPage. updateMatchCache writes nothing while it
     * is null.
     */
    private var mainPage: ResultLoadMainPage? = null
    /**
     * Set only from ScoreCache in loadScoreFromCache. A non-null value is what marks a personal
     * unfinished round, and it supplies the out/in branch IDs for resuming.
     */
    private var personalMatch: com.caldelio.Smarthelper.career.bean.RoundMatch? = null
    private var playerView: RecyclerView? = null
    private var matchRecycler: RecyclerView? = null
    private var branchGrid: GridView? = null
    private var avatarView: ImageView? = null
    private var ivCourseImage: ImageView? = null
    /**
     * Branches of the current course. Each load replaces it. onCourseSelected empties it in place,
     * and onItemClick indexes into it by grid position.
     */
    private var mBranchList: ArrayList<Branch>? = null
    /**
     * Ordered selection. Index 0 is the front (out) branch and index 1 the back (in) branch.
     * onItemClick keeps the size at two or below, and request builders treat a size of exactly 2
     * as having a back nine.
     */
    private val selectedBranches: ArrayList<Branch> = ArrayList()
    private var branchAdapter: BranchAdapter? = null
    private var playerAdapter: PlayerItemAdapter? = null
    /**
     * Players shown in the player list. initViews, removePlayer and onResume put the logged-in
     * player back whenever it would otherwise be empty.
     */
    private val playerList: ArrayList<Players> = ArrayList()
    /**
     * Shows unfinished group matches. Both loadMainPage and refreshUnfinishedMatches fill its list
     * in place.
     */
    private val playMatchAdapter: MatchesAdapter by lazy { MatchesAdapter() }
    /**
     * A non-null value makes removePlayer go through the server instead of editing the list
     * locally.
     */
    private var matchId: String? = null
    private var nearCourse: NearCourse? = null
    /**
     * When set, loadHoleList preselects this match's out and in branches.
     */
    private var groupMatch: ResultGroupMatch? = null
    /**
     * Makes refreshGroupPlayers raise the "unfinished_matches_changed" flag at most once per
     * fragment instance.
     */
    private var unfinishedNotified = false
    private var courseSelected = false
    /**
     * Set before leaving for a match or record screen. onResume then resets the players to the
     * user alone and reloads unfinished matches.
     */
    private var needRefresh = false
    /**
     * Defaults to BLUE until initData reads the saved tee index from PlayManager.
     */
    private var teeType: TeeType = TeeType.BLUE
    /**
     * Bound in onViewCreated to the "modifyFileName" preferences, the same file that onResume
     * reads for the "FromBadBooleanKey" flag.
     */
    private var preferences: SharedPreferences? = null
    private var presenter: MatchPresenter? = null
    private var vipBanner: View? = null
    private var vipTip: View? = null
    /**
     * Copied from a branch list's HasMap == 1. It decides between the map-based screens and the
     * plain scorecard when a round is resumed.
     */
    private var hasMap = false
    private var courseInfoEntry: View? = null
    /**
     * Inverted sense: true hides the membership banner and tip, and false shows them (see
     * updatePointDisplayAll).
     */
    private var vipVisible = true
    private var guideView: View? = null
    private var weatherContainer: View? = null
    private var tvWeatherTemp: TextView? = null
    private var tvWeatherDesc: TextView? = null
    private var tvWeatherAir: TextView? = null

    /** 天气获取器 */
    private var weatherFetcher: WeatherFetcher? = null
    /**
     * Built once in showVipDialog and then reused, so every membership prompt shares the same
     * buttons and listeners.
     */
    private var confirmDialog: CustomDialog? = null
    /**
     * Created on first use from the host activity, so the first access must happen while the
     * fragment is attached.
     */
    private val playManager: PlayManager by lazy { PlayManager(activity as Context) }

    /**
     * Starts from a newly constructed ResultGroupMatch, so every value copied here is whatever
     * that constructor sets. The course is taken over only when it has an ID.
     */
    private fun initGroupMatch() {
        val match = ResultGroupMatch()
        groupMatch = match
        matchId = match.MatchId
        match.StatTime = match.StatTime
        if (!match.CourseId.isNullOrEmpty()) {
            nearCourse = NearCourse(match.CourseName, "0", match.CourseId)
        }
        val players = match.Players
        if (players != null && players.size > 0) {
            // Index 0 is skipped and only the remaining entries go into playerList.
            for (i in 0 until players.size) {
                if (i != 0) {
                    val p = players[i]
                    playerList.add(Players(p.Id, p.Name, p.Icon))
                }
            }
        }
    }

    /**
     * Sets the height to -2, which is ViewGroup.LayoutParams.WRAP_CONTENT. With nested scrolling
     * off, the match list then grows to show all of its rows inside the pull-to-refresh scroll
     * view.
     */
    private fun updateListHeight(i: Int) {
        val params = matchRecycler?.layoutParams
        if (params != null) {
            params.height = -2
            matchRecycler?.layoutParams = params
        }
    }

    /**
     * 记分模式切换处理
     */
    fun switchRecordMode(mode: Int) {
        recordMode = mode
        // Only 2 selects trace. Any other value, for example 1, falls into the scorecard branch
        // with scoring type 0 and trace mode off.
        if (mode == 2) {
            tvRecordTrack.isSelected = true
            tvRecordCard.isSelected = false
            playManager.setScoringType(2)
            playManager.setTraceMode(true)
            ivPlayerAdd.visibility = View.VISIBLE
            // Both branches show the add button and then call updateDisplay, which hides the
            // button again once four players are listed.
            updateDisplay()
        } else {
            tvRecordCard.isSelected = true
            tvRecordTrack.isSelected = false
            playManager.setScoringType(0)
            playManager.setTraceMode(false)
            ivPlayerAdd.visibility = View.VISIBLE
            updateDisplay()
        }
    }

    /**
     * 更新发球台显示
     */
    private fun setTeeType(index: Int) {
        // The index goes through teeStyleOf to a string and drawable resource pair. Only the label
        // changes here, and the teeType field is left as it is. Because of context!!, this must
        // run while the fragment is attached.
        val style = teeStyleOf(index)
        tvTee.text = getString(style.text)
        tvTee.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(context!!, style.color),
            null, null, null
        )
    }

    private fun showWeather(data: WeatherFetcher.WeatherData) {
        // The summary is read as three strings: temperature, description and air. An empty first
        // entry hides the whole weather block.
        val weatherInfo = WeatherFormatter.buildWeatherSummary(data)
        if (!weatherInfo[0].isNullOrEmpty()) {
            tvWeatherTemp?.text = weatherInfo[0]
            tvWeatherDesc?.text = weatherInfo[1]
            tvWeatherAir?.text = weatherInfo[2]
            weatherContainer?.visibility = View.VISIBLE
            AppLogger.debug("PlayFragment", "天气显示更新: ${weatherInfo[0]} | ${weatherInfo[1]} | ${weatherInfo[2]}")
        } else {
            weatherContainer?.visibility = View.GONE
        }
    }

    fun refreshGroupPlayers() {
        // The server list replaces playerList without its first entry. For example, [self, A, B]
        // leaves [A, B] in the list.
        GroupPlayersAction.getInstance().getMessage(activity, ActionCallback { result ->
            if (result is List<*>) {
                // More than one entry raises the "unfinished_matches_changed" preference, and
                // onResume answers it by reloading the main page.
                if (!unfinishedNotified && result.size > 1) {
                    unfinishedNotified = true
                    preferences?.edit()?.putBoolean("unfinished_matches_changed", true)?.apply()
                }
                playerList.clear()
                val others = result.toMutableList()
                others.removeAt(0)
                @Suppress("UNCHECKED_CAST")
                playerList.addAll(others as List<Players>)
                updateDisplay()
            }
        }, matchId, player?.Id)
    }

    /**
     * Routing rules. A null match or one with no players does nothing. A single-player match opens
     * the match info screen. Status 0 opens info only for the creator and shows a toast to others.
     * Status 3 shows a toast and removes the list row with the same match ID. Any other status opens a
     * play screen.
     */
    private fun openGroupMatchPage(match: ResultGroupMatch?, position: Int, mapFlag: Int) {
        if (match == null) return
        // Set before routing so that onResume refreshes players and matches when the user returns
        // from any of the opened screens.
        needRefresh = true
        val players = match.Players
        if (players != null && players.size > 0) {
            if (match.Players.size > 1) {
                when (match.Status) {
                    0 -> {
                        if (player?.Id == match.MakePlayerId) {
                            val intent = Intent(activity, MatchInfoA::class.java)
                            intent.putExtra("match", match)
                            startActivity(intent)
                        } else {
                            ToastUtils.showToastText(activity, getString(R.string.toast_match_not_started_wait_creator))
                        }
                    }
                    3 -> {
                        ToastUtils.showToastText(activity, getString(R.string.toast_match_ended))
                        val index = playMatchAdapter.matches.indexOfFirst { it.Id == match.MatchId }
                        if (index >= 0) {
                            playMatchAdapter.removeMatch(index)
                        }
                    }
                    else -> {
                        val intent: Intent
                        // The V2 fairway screen needs both a map and record type 2. It receives
                        // the match ID as an Int, with -1 when the ID is not numeric, and gets the
                        // in-branch extras only when the match has a back nine.
                        if (mapFlag > 0 && match.RecordType == 2) {
                            intent = Intent(activity, PlayballFairwayActivityV2::class.java)
                            intent.putExtra("groupMatchId", match.MatchId.toIntOrNull() ?: -1)
                            intent.putExtra("isTrace", true)
                            intent.putExtra("groupCourseId", match.CourseId)
                            intent.putExtra("groupCourseName", match.CourseName)
                            intent.putExtra("groupOutBranchId", match.OutBranchId)
                            intent.putExtra("groupOutBranchName", match.OutBranchName)
                            if (!match.InBranchId.isNullOrEmpty()) {
                                intent.putExtra("groupInBranchId", match.InBranchId)
                                intent.putExtra("groupInBranchName", match.InBranchName)
                            }
                        } else {
                            // A mapFlag of 0 opens the scorecard with HasMap false. Any other
                            // value opens the measuring screen, for example mapFlag 1 with
                            // RecordType 1.
                            if (mapFlag == 0) {
                                intent = Intent(activity, RecordCardA::class.java)
                                intent.putExtra("HasMap", false)
                            } else {
                                intent = Intent(activity, RecordMeasureA::class.java)
                            }
                            intent.putExtra("match", match)
                        }
                        startActivity(intent)
                    }
                }
            } else {
                val intent = Intent(activity, MatchInfoA::class.java)
                intent.putExtra("match", match)
                startActivity(intent)
            }
        }
    }

    fun updateDisplay() {
        val size = playerList.size
        // This view is hidden on every refresh, whatever the player count.
        rootView.findViewById<View>(R.id.play_fragment_view_3)?.visibility = View.GONE
        if (size > 0) {
            playerView?.visibility = View.VISIBLE
            val params = playerView?.layoutParams
            if (params != null) {
                // Each row is given 51dp, so three players make the list 3 × 51 = 153dp tall.
                params.height = CommonUtils.dpToPx(51.0f) * size
                playerView?.layoutParams = params
            }
            val adapter = playerAdapter
            // The adapter is built once and then only notified. onResume and the
            // PlayersConfirmedEvent handler null it so that a fresh adapter is bound to the
            // refilled list.
            if (adapter == null) {
                // If the list view has no context, the method returns here and the add button's
                // visibility is not updated.
                val context = playerView?.context ?: return
                val newAdapter = PlayerItemAdapter(context, playerList)
                newAdapter.listener = object : PlayerItemAdapter.OnRemoveListener {
                    override fun onRemove(position: Int) {
                        removePlayer(position)
                    }
                }
                playerAdapter = newAdapter
                playerView?.adapter = newAdapter
            } else {
                adapter.notifyDataSetChanged()
            }
            // Four players is the cap, so the add button is hidden at four or more.
            if (size >= 4) {
                ivPlayerAdd.visibility = View.GONE
            } else {
                ivPlayerAdd.visibility = View.VISIBLE
            }
        } else {
            playerView?.visibility = View.GONE
        }
    }

    fun hasPersonalUnfinishedMatch(): Boolean {
        val match = personalMatch
        // Only whether personalMatch is set matters. The log lines do not change the result.
        val has = match != null
        if (has) {
            AppLogger.debug("PlayFragment", "hasPersonalUnfinishedMatch: true, matchId=${match?.Id}, course=${match?.courseName}")
        } else {
            AppLogger.debug("PlayFragment", "hasPersonalUnfinishedMatch: false")
        }
        return has
    }

    /**
     * Returns the live selection list, so the caller sees later taps on the branch grid.
     */
    override fun getBranchList(): List<Branch> = selectedBranches

    fun initDevice() {
        // Clearing the shared instance first makes getOrCreate build a tracker for this round's
        // device and branches instead of returning the previous one. Requires personalMatch to be
        // non-null.
        GeoTracker.instance = null
        GeoTracker.getOrCreate(
            activity,
            personalMatch!!.NfcId,
            personalMatch!!.CourseId,
            personalMatch!!.OutId,
            personalMatch!!.InId
        )
    }

    fun loadScoreFromCache() {
        val scoreCache = ScoreCache.getInstance()
        // The key of the cached round is stored under the "RoundMatch" preference and then used to
        // look the score up. When nothing is found, every field stays as it was.
        val key = scoreCache.getPreferenceString(activity, "RoundMatch", "")
        val score = scoreCache.getMatchScore(activity, key)
        if (score != null) {
            personalMatch = score.Match
            playManager.setScoringType(score.scoringType)
            hasMap = score.hasMap
            initDevice()
        }
    }

    private fun initViews() {
        val entry = rootView.findViewById<View>(R.id.entry)
        courseInfoEntry = entry
        entry?.setOnClickListener(this)
        // Visibility depends on nearCourse, which onViewCreated has already seeded by this point.
        updateCourseInfoVisibility()

        tvModeOne = rootView.findViewById(R.id.tv_mode_one)
        tvModeTwo = rootView.findViewById(R.id.tv_mode_two)
        tvModeOne?.setOnClickListener(this)
        tvModeTwo?.setOnClickListener(this)

        ivPlayerAdd = rootView.findViewById(R.id.iv_player_add)
        ivPlayerAdd.setOnClickListener(this)

        branchGrid = rootView.findViewById(R.id.gv_course_branch)
        branchGrid?.onItemClickListener = this
        ivCourseImage = rootView.findViewById(R.id.iv_course_image)
        avatarView = rootView.findViewById(R.id.avatar_view)

        loadCourseIcon()
        val tvName = rootView.findViewById<TextView>(R.id.tv_name_2)
        if (player != null && tvName != null) {
            tvName.text = player?.Name
        }

        // The logged-in player is added only when neither the saved state nor initGroupMatch
        // supplied any players.
        if (playerList.isEmpty() && player != null) {
            playerList.add(Players(player?.Id, player?.Name, player?.Icon))
            updateDisplay()
        }

        vipBanner = rootView.findViewById(R.id.vip_banner)
        vipTip = rootView.findViewById(R.id.vip_tip)
        vipBanner?.setOnClickListener(this)

        rootView.findViewById<View>(R.id.btn_start_match).setOnClickListener(this)
        guideView = rootView.findViewById(R.id.btn_guide)
        guideView?.setOnClickListener(this)
    }

    private fun initToolbar() {
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            weatherContainer = toolbar.findViewById(R.id.weather_container)
            tvWeatherTemp = toolbar.findViewById(R.id.tv_weather_temp)
            tvWeatherDesc = toolbar.findViewById(R.id.tv_weather_desc)
            tvWeatherAir = toolbar.findViewById(R.id.tv_weather_air)
            // The fetcher is created only when a toolbar exists. refreshWeather returns early
            // otherwise, so weather stays off.
            weatherFetcher = WeatherFetcher()
        }
    }

    private fun isMultiPlayerCheck(): Boolean {
        // Both checks toast through the application context, so they also work while the fragment
        // is detached. Single and group starts both go through this check.
        if (nearCourse?.CourseName.isNullOrEmpty()) {
            ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.toast_choose_course)
            return false
        }

        if (selectedBranches.size == 0) {
            ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.toast_choose_venue)
            return false
        }
        return true
    }

    fun loadMainPage() {
        // Runs on the main dispatcher after PlayManager's load, then reads the page from the
        // cache.
        GlobalScope.launch(Dispatchers.Main) {
            playManager.loadMainPage3(context)
            // The cache key is the class simple name followed by the player ID. Player "42" gives
            // "ResultLoadMainPage42", the same key that updateMatchCache writes.
            val page = cache?.getAsObject(ResultLoadMainPage::class.java.simpleName + (player?.Id ?: ""))
                    as? ResultLoadMainPage
            mainPage = page
            vipVisible = page.isMainPageVip()
            updatePointDisplayAll()

            val matches = page?.Matches
            if (matches != null) {
                // Matches the user chose to hide through ExitConfirmHelper are dropped before
                // display.
                val filtered = matches.filter { !ExitConfirmHelper.isMatchHidden(context, it.Id) }
                playMatchAdapter.userId = player?.Id ?: ""
                playMatchAdapter.matches.clear()
                playMatchAdapter.matches.addAll(filtered)
                updateListHeight(filtered.size)
                playMatchAdapter.notifyDataSetChanged()
                // Click and delete listeners are attached after the data, and each pass replaces
                // the ones set before.
                playMatchAdapter.itemClickListener = LoadMainPageMatchCallback(this@PlayFragment)
                playMatchAdapter.deleteListener = LoadMainPageListCallback(this@PlayFragment)
            } else {
                playMatchAdapter.matches.clear()
                playMatchAdapter.notifyDataSetChanged()
                updateListHeight(0)
            }

            refreshWeather()
        }
    }

    /**
     * Waits for a location before asking for nearby branches. The UI is updated only when at least
     * one branch comes back, or when the course refuses a non-member (ERR.23). An empty course name
     * falls back to a string resource.
     */
    fun loadNearCourse() {
        GlobalScope.launch(Dispatchers.Main) {
            playManager.loadNearbyCourse()
            val resultBranchList = playManager.loadBranchList()
            if (resultBranchList == null) {
                // ERR.23, as in loadHoleList: the course stays named (paying loads its holes), the
                // upgrade banner and the membership dialog show.
                nearCourse = playManager.getNearCourse()
                tvCourseName.text = nearCourse?.CourseName
                vipVisible = false
                updatePointDisplayAll()
                showVipDialog()
            }
            // A null result was handled above and fails this check, so the grid is filled only
            // when at least one branch arrives.
            if (resultBranchList != null && resultBranchList.Holes != null && resultBranchList.Holes.size >= 1) {
                branchGrid?.visibility = View.VISIBLE
                tvCourseName.text = playManager.getNearCourse().CourseName.ifEmpty {
                    context?.getText(R.string.text_unknown_course)?.toString() ?: ""
                }
                // The branches and clubs are written to BranchCacheHelper under the course ID, so
                // that resuming a round later can rebuild its holes without a new request.
                val localBranch = ResultBranchList()
                localBranch.Result = resultBranchList.Result
                localBranch.Holes = resultBranchList.Holes
                val clubs = ArrayList<Clubs>(resultBranchList.Clubs.size)
                clubs.addAll(resultBranchList.Clubs)
                BranchCacheHelper.newInstance().writeLocalBranch(localBranch, clubs, resultBranchList.courseId)
                @Suppress("UNCHECKED_CAST")
                mBranchList = resultBranchList.Holes as? ArrayList<Branch>
                BranchCacheHelper.newInstance().putPressureConfig(
                    resultBranchList.courseId,
                    resultBranchList.Relation,
                    resultBranchList.Interval
                )
                updateCourseInfoVisibility()
                hasMap = resultBranchList.HasMap == 1
                showHoleAndPar(mBranchList)
                // One branch uses a single column and two or more use two columns. Three branches,
                // for example, show as two columns and 27 holes.
                if ((mBranchList?.size ?: 0) < 2) {
                    branchGrid?.setNumColumns(1)
                } else {
                    branchGrid?.setNumColumns(2)
                }
                branchAdapter = BranchAdapter(context, mBranchList)
                branchGrid?.setAdapter(branchAdapter)
                val spacing = CommonUtils.dpToPx(5.0f)
                branchGrid?.setHorizontalSpacing(spacing)
                branchGrid?.setVerticalSpacing(spacing)
                // nearCourse is replaced only after the grid is set up. The weather refresh then
                // reads the first tee of the new branches.
                nearCourse = playManager.getNearCourse()
                refreshWeather()
            }
        }
    }

    fun loadCourseIcon() {
        // Nothing loads when the player or the player's icon is null. The image address is the
        // AppConfig image base followed by "icon" and the icon path, and it is circle-cropped with
        // a placeholder.
        if (player != null) {
            if (player?.Icon != null) {
                Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.app-host.example/") + "icon" + (player?.Icon ?: ""))
                    .bitmapTransform(CircleTransform(activity)).placeholder(R.drawable.ic_user_photo).dontAnimate().into(avatarView)
            }
        }
    }

    /**
     * 刷新天气数据
     *
     * 使用第1洞第1个发球台的 longitude/latitude 作为坐标（即球场位置）。
     */
    private fun refreshWeather() {
        if (weatherFetcher == null) return

        // 从第1洞发球台获取球场坐标
        val courseLoc = getFirstHoleLocation()
        // The array is [longitude, latitude], in that order. A null value or a wrong length skips
        // the weather request.
        if (courseLoc != null && courseLoc.size == 2) {
            val longitude = courseLoc[0]
            val latitude = courseLoc[1]
            AppLogger.debug("PlayFragment", "使用球场坐标获取天气: $longitude, $latitude")
            loadWeatherByCoords(longitude, latitude)
        } else {
            AppLogger.debug("PlayFragment", "无球场坐标，跳过天气加载")
        }
    }

    fun onCourseSelected(selectedCourse: NearCourse?) {
        // A null course is ignored. Otherwise the old branches are cleared in place so the grid
        // empties before loadHoleList fetches the new course, and loadHoleList also clears the
        // selection.
        if (selectedCourse != null) {
            tvCourseName.text = selectedCourse.CourseName
            val branches = mBranchList
            if (branches != null) {
                branches.clear()
                branchAdapter?.notifyDataSetChanged()
            }
            nearCourse = selectedCourse
            courseSelected = true
            loadHoleList()
        }
    }

    override fun getScoringType(): Int = playManager.getScoringType()

    override fun getTrackTipView(): View = rootView.findViewById(R.id.activity_match_info)

    fun refreshPlayerList() {
        // Called by pull-to-refresh. The spinner is stopped at once instead of waiting for the
        // reload.
        scrollView.onRefreshComplete()
        loadMainPage()
    }

    fun showRecordOptions(v: View): Boolean {
        val list = ListView(activity)
        // Only the first menu item does anything. Any other item just closes the dialog.
        val items = resources.getStringArray(R.array.career_opreation)
        val adapter = TextListAdapter(activity, items)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        list.setAdapter(adapter)
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(true)
        val alertDialog = builder.create()
        list.setOnItemClickListener { _, _, i, _ ->
            alertDialog.dismiss()
            if (i == 0) {
                // Abandoning deletes the local record file and clears "FromBadBooleanKey", so
                // onResume no longer restores the round. The scorecard is then deleted on the
                // server, and only in that callback are the cache entry and the personal block
                // removed.
                cache?.file("16843240failrecord")?.delete()
                preferences?.edit()?.putBoolean("FromBadBooleanKey", false)?.apply()
                val scoreCache = ScoreCache.getInstance()
                val key = scoreCache.getPreferenceString(activity, "RoundMatch", "")
                val roundId = scoreCache.getMatchScore(activity, key).Match.Id
                ActionRegistry.getAbandonMatchAction().deleteScorecard(activity, false, ActionCallback {
                    scoreCache.removeCached(activity, key)
                    showPersonalUnfinished(false)
                    personalMatch = null
                }, player?.Id ?: "", roundId)
            }
        }
        alertDialog.setView(list)
        alertDialog.show()
        // Returning true consumes the long click, so the normal click on the same view does not
        // also fire.
        return true
    }

    /**
     * Throws if nearCourse is null. onViewCreated assigns it before any other member runs.
     */
    override fun getNearCourse(): NearCourse = nearCourse!!

    fun createMatch() {
        // Bound to the add-player button. After the analytics event and the course and branch
        // check, it opens match creation with the current course, branches and a copy of
        // playerList. The PlayersConfirmedEvent subscriber below replaces playerList when that
        // event arrives.
        ActionRegistry.getAnalyticsEventAction().getMessage(context, null, "2012.10.01")
        if (!isMultiPlayerCheck()) return

        val intent = Intent(activity, CreateMatchV2Activity::class.java)
        intent.putExtra("courseId", nearCourse?.CourseId)
        intent.putExtra("courseName", nearCourse?.CourseName)
        intent.putExtra("outBranchId", selectedBranches[0].BranchId)
        intent.putExtra("outBranchName", selectedBranches[0].BranchName)

        // A back nine is passed only when exactly two branches are selected.
        if (selectedBranches.size == 2) {
            intent.putExtra("inBranchId", selectedBranches[1].BranchId)
            intent.putExtra("inBranchName", selectedBranches[1].BranchName)
        }

        intent.putExtra("existingPlayers", ArrayList(playerList.map { it }))
        startActivity(intent)
    }

    fun refreshUnfinishedMatches() {
        val userId = player?.Id ?: return
        ViperAction.getInstance().getUnfinishedMatches(object : NetworkCallback<ResultUnfinishedMatches>() {
            override fun onSuccess(result: ResultUnfinishedMatches) {
                val apiMatches = result.Matches
                AppLogger.debug("PlayFragment", "refreshUnfinishedMatches: 服务端返回${apiMatches?.size ?: 0}场比赛")
                // An empty response clears the list and returns before listeners are set, so the
                // old listeners stay attached.
                if (apiMatches.isNullOrEmpty()) {
                    // 无未完成比赛，清空列表
                    playMatchAdapter.matches.clear()
                    playMatchAdapter.notifyDataSetChanged()
                    updateListHeight(0)
                    return
                }

                // 将服务端响应转换为 ResultLoadMainPage 格式
                val page = ResultLoadMainPage()
                val filtered = apiMatches.filter { !ExitConfirmHelper.isMatchHidden(context, it.Id) }
                val matchList = filtered.map { item ->
                    page.Matches().apply {
                        Id = item.Id
                        CreateTime = item.CreateTime
                        CourseId = item.CourseId
                        CourseName = item.CourseName
                        MakePlayerId = item.MakePlayerId
                        Status = item.Status
                        CountryName = item.CountryName
                        ProvinceName = item.ProvinceName
                        CityName = item.CityName
                    }
                }
                AppLogger.debug("PlayFragment", "refreshUnfinishedMatches: 过滤后显示${matchList.size}场比赛")

                // 更新适配器
                playMatchAdapter.userId = userId
                playMatchAdapter.matches.clear()
                playMatchAdapter.matches.addAll(matchList)
                updateListHeight(matchList.size)
                playMatchAdapter.notifyDataSetChanged()

                // 设置回调
                playMatchAdapter.itemClickListener = RefreshMatchCallback(userId, this@PlayFragment)
                playMatchAdapter.deleteListener = RefreshMatchesListCallback(this@PlayFragment)
            }

            // Errors are only logged, and the list keeps whatever it showed before.
            override fun onError(errorJson: String) {
                AppLogger.warn("PlayFragment", "refreshUnfinishedMatches error: $errorJson")
            }
        }, userId, AppConfig.getLanguageFlag())
    }

    private fun beginMatchAndJump(activity: Activity, matchId: String, players: ArrayList<Players>) {
        val request = RequestBeginMatch()
        request.UserId = player?.Id
        request.MatchId = matchId
        val course = nearCourse
        request.CourseId = course?.CourseId
        request.CourseName = course?.CourseName
        request.OutBranchId = selectedBranches[0].BranchId
        request.OutBranchName = selectedBranches[0].BranchName
        // With a single branch, both in-branch fields are sent as empty strings, not null.
        request.InBranchId = if (selectedBranches.size == 2) selectedBranches[1].BranchId else ""
        request.InBranchName = if (selectedBranches.size == 2) selectedBranches[1].BranchName else ""
        request.Date = playManager.getMatchDate()

        // The logged-in player comes first with the fragment's current tee code. The other players
        // keep their own tee, and a value of 0 or below becomes 3. For example, a friend with 0 is
        // sent as 3 and a friend with 4 stays 4.
        val teePlayers = ArrayList<Players>()
        player?.Id?.let { playerId ->
            teePlayers.add(Players(playerId, teeType.code))
        }
        teePlayers.addAll(players.filter { it.Id != player?.Id }.map {
            val tt = if (it.teeType <= 0) 3 else it.teeType
            Players(it.Id, tt)
        })
        request.PlayerTeeTypes = teePlayers

        AppLogger.debug("PlayFragment", "创建多人比赛：BeginMatchAction, matchId=$matchId")
        BeginMatchAction(activity, request, ActionCallback { result ->
            val currentActivity = getActivity() ?: return@ActionCallback
            // Only a result whose text is "SUC" counts as a started match. If other players are
            // included, the user first sees how they can join, and confirming that dialog
            // navigates to the match.
            if (result != null && "SUC" == result.toString()) {
                AppLogger.debug("PlayFragment", "创建多人比赛：比赛已开始，跳转打球界面")
                // 有其他球员时先提示通知好友
                val hasOtherPlayers = players.any { it.Id != player?.Id }
                val navigateToPlay: () -> Unit = NavigateToPlay(this, currentActivity, matchId)
                if (hasOtherPlayers) {
                    showMatchCreatedDialog(currentActivity, navigateToPlay)
                } else {
                    navigateToPlay()
                }
            } else {
                AppLogger.error("PlayFragment", "创建多人比赛：开始比赛失败")
                ToastUtils.showToastText(currentActivity, "开始比赛失败，请稍后重试")
            }
        })
    }

    /**
     * 更新比赛列表缓存
     */
    fun updateMatchCache(matches: List<ResultLoadMainPage.Matches>?) {
        // Writes a new page under the same key that loadMainPage reads. It keeps Career and
        // Carousel from mainPage and replaces only Matches. The mainPage field itself is left
        // unchanged.
        if (mainPage == null) return
        if (matches == null) return
        val page = ResultLoadMainPage()
        val current = mainPage
        page.Career = current?.Career
        page.Carousel = current?.Carousel
        page.Matches = matches
        cache?.put(ResultLoadMainPage::class.java.simpleName + (player?.Id ?: ""), page)
        updateListHeight(matches.size)
    }

    /**
     * 移除玩家
     */
    fun removePlayer(index: Int) {
        // Without a match ID, the player is removed locally at once.
        if (matchId == null) {
            playerList.removeAt(index)
            // An emptied list gets the logged-in player back, so playerList never stays empty.
            if (playerList.isEmpty()) {
                playerList.add(Players(player?.Id, player?.Name, player?.Icon))
            }
            updateDisplay()
            return
        }
        // With a match ID, the server removes the player first and the local row goes only on a
        // "SUC" string result. The removed ID is read from playerList[index] at call time.
        RemovePlayerAction.getInstance().getMessage(context, ActionCallback { result ->
            if (result is String && "SUC" == result.toString()) {
                playerList.removeAt(index)
                if (playerList.isEmpty()) {
                    playerList.add(Players(player?.Id, player?.Name, player?.Icon))
                }
                updateDisplay()
            }
        }, matchId, player?.Id, playerList[index].Id)
    }

    fun checkUnfinishedAndStart() {
        // Order of checks: the personal cached round first, then a missing user ID, which goes
        // straight to a new match, then the server's unfinished matches.
        if (hasPersonalUnfinishedMatch()) {
            showPersonalMatchChoiceDialog()
            return
        }
        val userId = player?.Id
        if (userId == null) {
            startNewMatch()
            return
        }
        ViperAction.getInstance().getUnfinishedMatches(object : NetworkCallback<ResultUnfinishedMatches>() {
            override fun onSuccess(result: ResultUnfinishedMatches) {
                // Only matches that are not hidden and whose status string is "1" or "2" count.
                // The first such match is offered.
                val unfinished = result.Matches
                    ?.filter { !ExitConfirmHelper.isMatchHidden(context, it.Id) }
                    ?.firstOrNull { it.Status == "1" || it.Status == "2" }
                if (unfinished != null) {
                    showStartMatchChoiceDialog(unfinished)
                } else {
                    startNewMatch()
                }
            }

            // On error or failure, the rows already in the adapter stand in for the server answer,
            // with the same status rule.
            override fun onError(errorJson: String) {
                val matches = findUnfinishedLocalMatch()
                if (matches != null) {
                    showStartMatchChoiceDialogLocal(matches)
                } else {
                    startNewMatch()
                }
            }

            override fun onFail(o: Any?) {
                val matches = findUnfinishedLocalMatch()
                if (matches != null) {
                    showStartMatchChoiceDialogLocal(matches)
                } else {
                    startNewMatch()
                }
            }
        }, userId, AppConfig.getLanguageFlag())
    }

    private fun startRecordActivity() {
        val context: Context = activity ?: return
        needRefresh = true
        // Routing must stay in step with the book_layout branch of onClick. With a map: scoring 0
        // opens RecordMeasureA; 2 opens the personal fairway screen unless
        // "personal_track_use_classic" is set in the "login" preferences; any other value opens
        // the classic measure screen.
        if (hasMap) {
            when (playManager.getScoringType()) {
                0 -> {
                    val intent = Intent(context, RecordMeasureA::class.java)
                    intent.putExtra("front", personalMatch?.OutId ?: "")
                    intent.putExtra("behind", personalMatch?.InId ?: "")
                    intent.putExtra("isBT", false)
                    intent.putExtra("isConnect", false)
                    startActivity(intent)
                }
                2 -> {
                    val useClassic = context.getSharedPreferences("login", Context.MODE_PRIVATE)
                        .getBoolean("personal_track_use_classic", false)
                    val targetClass: Class<*> = if (!useClassic) PlayballPersonalFairwayActivity::class.java
                    else PlayballMFairwayMeasureA::class.java
                    val intent = Intent(context, targetClass)
                    intent.putExtra("front", personalMatch?.OutId ?: "")
                    intent.putExtra("behind", personalMatch?.InId ?: "")
                    intent.putExtra("isBT", false)
                    intent.putExtra("isConnect", false)
                    intent.putExtra("scoring_type", playManager.getScoringType())
                    startActivity(intent)
                }
                else -> {
                    val intent = Intent(context, PlayballMFairwayMeasureA::class.java)
                    intent.putExtra("front", personalMatch?.OutId ?: "")
                    intent.putExtra("behind", personalMatch?.InId ?: "")
                    intent.putExtra("isBT", false)
                    intent.putExtra("isConnect", false)
                    intent.putExtra("scoring_type", playManager.getScoringType())
                    startActivity(intent)
                }
            }
        } else {
            // Without a map, the scorecard gets the cached branches and holes, front first and
            // then back. Two nine-hole branches give 18 holes. If the course has no cached
            // branches, no screen opens.
            val intent = Intent(context, RecordCardA::class.java)
            val localBranch = BranchCacheHelper.newInstance().getLocalBranch(personalMatch?.CourseId ?: "")?.Holes
            if (!localBranch.isNullOrEmpty()) {
                val branches = ArrayList<Branch>()
                val holes = ArrayList<Hole>()
                localBranch.find { it.BranchId == personalMatch?.OutId }?.let { b ->
                    holes.addAll(b.Hole)
                    branches.add(b)
                }
                localBranch.find { it.BranchId == personalMatch?.InId }?.let { b ->
                    holes.addAll(b.Hole)
                    branches.add(b)
                }
                intent.putExtra("branch", branches)
                intent.putExtra("hole", holes)
                intent.putExtra("HasMap", false)
                startActivity(intent)
            }
        }
    }

    private fun showVipDialog() {
        // Both buttons log their own analytics event before dismissing. Confirm also opens the
        // payment screen.
        if (confirmDialog == null) {
            confirmDialog = CustomDialog(activity).setMessage(getString(R.string.message_play_fragment))
                .setCancelButton(getString(R.string.text_play_fragment_5)) {
                    ActionRegistry.getAnalyticsEventAction().getMessage(null, null, "2027.01.2")
                    confirmDialog?.dismiss()
                }
                .setConfirmButton(getString(R.string.text_play_fragment_4)) {
                    ActionRegistry.getAnalyticsEventAction().getMessage(null, null, "2027.01.1")
                    confirmDialog?.dismiss()
                    startActivity(Intent(activity, PayVipActivity::class.java))
                }
        }
        confirmDialog?.show()
    }

    /**
     * createGroupMatch reads the same flag to choose record type 2 over 1.
     */
    override fun isTrace(): Boolean = playManager.isZKOpen

    private fun continueMatch(matchItem: ResultUnfinishedMatches.MatchItem) {
        // The full match is fetched first, then its course holes through loadUnfinishedMatchHoles,
        // and only then is the screen chosen. Results that are not a ResultGroupMatch are dropped.
        needRefresh = true
        GroupMatchInfoAction.getInstance().fetchMatchInfo(ActionCallback { result ->
            if (result is ResultGroupMatch) {
                loadUnfinishedMatchHoles(result, matchItem)
            }
        }, player?.Id ?: "", matchItem.Id, "")
    }

    override fun getMatchId(): String? = matchId

    private fun showMatchCreatedDialog(activity: Activity, onConfirm: () -> Unit) {
        // The dialog cannot be cancelled, so onConfirm runs only through its confirm action.
        AppDialog.Builder(activity).setIcon(R.drawable.ic_info_outline).setTitle("比赛已创建")
            .setMessage("请通知您的好友：\n\n1. 打开 ${activity.getString(com.caldelio.Smarthelper.R.string.app_name)} APP\n2. 在首页下拉刷新\n3. 点击「继续未完成记分」\n\n即可进入比赛")
            .setConfirmText("我知道了").setCancelable(false).setConfirmAction { onConfirm() }.show()
    }

    fun initData() {
        // The second mode is selected whenever ModePrefs says mode one is off.
        updateModeSelection(!ModePrefs.isModeOne())
        // recordMode still holds its default of 2 here, so the screen opens in trace mode.
        switchRecordMode(recordMode)
        loadNearCourse()
        // The saved index is turned into the TeeType field and also into the label, keeping both
        // in step.
        val index = playManager.getTeeTypeIndex()
        teeType = teeTypeOf(index)
        setTeeType(index)
    }

    override fun getTeeType(): Int = teeType.code

    private fun startNewMatch() {
        if (!isMultiPlayerCheck()) return
        // The tee is aligned with the user's own player entry before the match starts.
        syncTeeWithPlayer()
        // One player or none goes to the presenter's single match, and more than one goes to a
        // group match.
        if (playerList.size <= 1) {
            presenter?.startSingleMatch()
        } else if (playerList.size > 1) {
            createGroupMatch()
        } else {
            startAddPlayer()
        }
    }

    fun showPersonalUnfinished(show: Boolean) {
        if (!show) {
            rl_personal_unfinished.visibility = View.GONE
            return
        }
        // When show is true but no round is set, the block keeps its current visibility.
        if (personalMatch != null) {
            val match = personalMatch
            if (match != null) {
                rl_personal_unfinished.visibility = View.VISIBLE
                tv_course.text = match.courseName
                // The stored date is reformatted from "yyyyMMdd" to "yyyy / MM / dd".
                tv_date.text = CommonUtils.formatDate(personalMatch!!.Date, "yyyyMMdd", "yyyy / MM / dd")
            } else {
                rl_personal_unfinished.visibility = View.GONE
            }
        }
    }

    private fun quitMatchAndStart(matchItem: ResultUnfinishedMatches.MatchItem) {
        val context = context
        // Without a context the quit request is skipped and a new match starts directly.
        if (context == null) {
            startNewMatch()
            return
        }
        // The row is removed and the cache rewritten only on "SUC". A new match starts whatever
        // the result.
        QuitMatchAction.getInstance().getMessage(context, ActionCallback { result ->
            if (result != null && "SUC" == result.toString()) {
                val index = playMatchAdapter.matches.indexOfFirst { it.Id == matchItem.Id }
                if (index >= 0) {
                    playMatchAdapter.removeMatch(index)
                    updateMatchCache(playMatchAdapter.matches)
                }
            }
            startNewMatch()
        }, matchItem.Id, player?.Id ?: "")
    }

    fun showPersonalMatchChoiceDialog() {
        val a = activity ?: return
        // Confirm resumes the cached personal round. The other button abandons it and then starts
        // a new match.
        a.showConfirmDialog(
            "当前有未完成的比赛，这时开启新比赛的话，未完成的比赛将无法储存。",
            "继续未完成的比赛",
            "创建一场新比赛",
            { startRecordActivity() },
            { abandonPersonalMatch() }
        )
    }

    fun showScanMenu() {
        val context: Context = activity!!
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.fragment_play_fragment_2, null)
        contentView.findViewById<View>(R.id.play_fragment_view_2).setOnClickListener {
            scanMenuWindow?.dismiss()
            // Scanning needs the camera permission. Without it, the explanation dialog asks for it
            // with request code 100 and the scanner does not open.
            if (EasyPermissions.hasPermissions(activity, "android.permission.CAMERA")) {
                startActivity(Intent(activity, QrCodeActivity::class.java))
            } else {
                AlertDialog.Builder(activity).setTitle(R.string.title_camera_permission_scan).setMessage(R.string.message_scan_camera_permission)
                    .setPositiveButton("确定") { _, _ ->
                        EasyPermissions.requestPermissions(this, getString(R.string.text_scan_needs_camera_permission), 100, "android.permission.CAMERA")
                    }
                    .setNegativeButton("取消", null).setCancelable(false).show()
            }
        }
        contentView.findViewById<View>(R.id.play_fragment_view).setOnClickListener {
            scanMenuWindow?.dismiss()
            startActivity(Intent(activity, QrCardActivity::class.java))
        }
        val window = PopupWindow(contentView, -2, -2, true)
        window.isOutsideTouchable = true
        // The popup gets a transparent background together with outside-touch dismissal, and the
        // dismiss listener clears scanMenuWindow.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.elevation = 8.0f
        window.setOnDismissListener { scanMenuWindow = null }
        // The offset is the density truncated to an integer, times -100. A density of 2.75 gives
        // 2, so the menu is shifted 200 pixels to the left of the icon.
        window.showAsDropDown(ivScanMenu, -contentView.resources.displayMetrics.density.toInt() * 100, 0)
        scanMenuWindow = window
    }

    /**
     * Does the same as quitMatchAndStart, but for a row already in the adapter, as used when the
     * server could not be reached.
     */
    private fun quitLocalMatchAndStart(matchItem: ResultLoadMainPage.Matches) {
        val context = context
        if (context == null) {
            startNewMatch()
            return
        }
        QuitMatchAction.getInstance().getMessage(context, ActionCallback { result ->
            if (result != null && "SUC" == result.toString()) {
                val index = playMatchAdapter.matches.indexOfFirst { it.Id == matchItem.Id }
                if (index >= 0) {
                    playMatchAdapter.removeMatch(index)
                    updateMatchCache(playMatchAdapter.matches)
                }
            }
            startNewMatch()
        }, matchItem.Id, player?.Id ?: "")
    }

    override fun hasMap(): Boolean = hasMap

    private fun abandonPersonalMatch() {
        val act = activity ?: return
        // Clears the same local state as the first long-press menu item. If no cached score
        // exists, a new match starts at once. Otherwise it starts only after the server confirms
        // the deletion.
        cache?.file("16843240failrecord")?.delete()
        preferences?.edit()?.putBoolean("FromBadBooleanKey", false)?.apply()
        val scoreCache = ScoreCache.getInstance()
        val key = scoreCache.getPreferenceString(act, "RoundMatch", "")
        val score = scoreCache.getMatchScore(act, key)
        if (score == null) {
            startNewMatch()
            return
        }
        val roundId = score.Match.Id
        ActionRegistry.getAbandonMatchAction().deleteScorecard(act, false, ActionCallback {
            scoreCache.removeCached(act, key)
            showPersonalUnfinished(false)
            personalMatch = null
            startNewMatch()
        }, player?.Id ?: "", roundId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 102 with RESULT_OK carries a chosen course. Every result is also passed to
        // the presenter.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            onCourseSelected(data?.getSerializableExtra("course") as? NearCourse)
        }
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_guide -> {
                // The guide button's screen position is stored in GuideAnchor before the guide
                // opens.
                val guide = guideView
                if (guide != null) {
                    val location = IntArray(2)
                    guide.getLocationOnScreen(location)
                    GuideAnchor.position = Pair(location[0], location[1])
                }
                startActivity(Intent(activity, WelcomeGuideA::class.java))
            }

            // The start button syncs the tee and runs the unfinished-match checks before any new
            // match.
            R.id.btn_start_match -> confirmRemoveAll()
            R.id.select_course_view, R.id.tv_course_name -> {
                val intent = Intent(activity, SelectCourseActivity::class.java)
                // Started from the host activity with request code 102, the code onActivityResult
                // watches for.
                activity?.startActivityForResult(intent, 102)
            }

            R.id.iv_player_add -> createMatch()
            R.id.vip_banner -> {
                ActionRegistry.getAnalyticsEventAction().getMessage(null, null, "2028")
                startActivity(Intent(activity, PayVipActivity::class.java))
            }

            R.id.entry -> {
                val intent = Intent(activity, CourseInfoActivity::class.java)
                intent.putExtra("url", nearCourse?.HtmlUrl)
                startActivity(intent)
            }
            // Resumes the personal round with the same routing as startRecordActivity, and must be
            // kept in step with it. needRefresh makes onResume reset players and matches on
            // return.
            R.id.book_layout -> {
                needRefresh = true
                if (hasMap) {
                    when (playManager.getScoringType()) {
                        0 -> {
                            startActivity(Intent(activity!!, RecordMeasureA::class.java).apply {
                                putExtra("front", personalMatch?.OutId ?: "")
                                putExtra("behind", personalMatch?.InId ?: "")
                                putExtra("isBT", false)
                                putExtra("isConnect", false)
                            })
                        }
                        2 -> {
                            val useClassic = activity!!.getSharedPreferences("login", Context.MODE_PRIVATE)
                                .getBoolean("personal_track_use_classic", false)
                            val targetClass: Class<*> = if (!useClassic) PlayballPersonalFairwayActivity::class.java
                            else PlayballMFairwayMeasureA::class.java
                            startActivity(Intent(activity!!, targetClass).apply {
                                putExtra("front", personalMatch?.OutId ?: "")
                                putExtra("behind", personalMatch?.InId ?: "")
                                putExtra("isBT", false)
                                putExtra("isConnect", false)
                                putExtra("scoring_type", playManager.getScoringType())
                                AppLogger.warn("PlayFragment", "未完成比赛→个人轨迹 scoringType=${playManager.getScoringType()}, useClassic=$useClassic")
                            })
                        }
                        else -> {
                            startActivity(Intent(activity!!, PlayballMFairwayMeasureA::class.java).apply {
                                putExtra("front", personalMatch?.OutId ?: "")
                                putExtra("behind", personalMatch?.InId ?: "")
                                putExtra("isBT", false)
                                putExtra("isConnect", false)
                                putExtra("scoring_type", playManager.getScoringType())
                            })
                        }
                    }
                } else {
                    val intent = Intent(activity, RecordCardA::class.java)
                    val localBranch = BranchCacheHelper.newInstance().getLocalBranch(personalMatch?.CourseId ?: "")?.Holes
                    if (!localBranch.isNullOrEmpty()) {
                        val branches = ArrayList<Branch>()
                        val holes = ArrayList<Hole>()
                        localBranch.find { it.BranchId == personalMatch?.OutId }?.let { b ->
                            holes.addAll(b.Hole)
                            branches.add(b)
                        }
                        localBranch.find { it.BranchId == personalMatch?.InId }?.let { b ->
                            holes.addAll(b.Hole)
                            branches.add(b)
                        }
                        intent.putExtra("branch", branches)
                        intent.putExtra("hole", holes)
                        intent.putExtra("HasMap", false)
                        startActivity(intent)
                    }
                }
            }
            R.id.tv_mode_one -> updateModeSelection(false)
            R.id.tv_mode_two -> updateModeSelection(true)
            R.id.tv_record_card -> switchRecordMode(0)
            R.id.tv_record_track -> switchRecordMode(2)
            R.id.tv_tee -> {
                // The dialog opens on the index of the current tee.
                teeDialog?.showDialog(teeIndexOf(teeType))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_play_fragment, container, false)
        scrollView = rootView.findViewById(R.id.scrollview)
        scrollView.setOnRefreshListener { refreshPlayerList() }

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        // From KitKat on, the status bar is made translucent and the toolbar is padded by its
        // height, so the toolbar content is not drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            toolbar.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0)
        }

        selectCourseView = rootView.findViewById(R.id.select_course_view)

        tvCourseName = rootView.findViewById(R.id.tv_course_name)
        tvCourseName.setOnClickListener(this)

        tvHole = rootView.findViewById(R.id.tv_hole)
        tvPar = rootView.findViewById(R.id.tv_par)

        tvRecordTrack = rootView.findViewById(R.id.tv_record_track)
        tvRecordCard = rootView.findViewById(R.id.tv_record_card)
        selectCourseView.setOnClickListener(this)
        tvRecordTrack.setOnClickListener(this)
        tvRecordCard.setOnClickListener(this)

        tvTee = rootView.findViewById(R.id.tv_tee)
        tvTee.setOnClickListener(this)

        ivScanMenu = rootView.findViewById(R.id.iv_scan_menu)
        ivScanMenu.setOnClickListener { showScanMenu() }

        playerView = rootView.findViewById(R.id.player_view)
        matchRecycler = rootView.findViewById(R.id.match_recycler)
        playerView?.layoutManager = LinearLayoutManager(activity)
        matchRecycler?.layoutManager = LinearLayoutManager(activity)
        // Nested scrolling is off in both lists, so the outer pull-to-refresh scroll view does all
        // the scrolling.
        playerView?.setNestedScrollingEnabled(false)
        matchRecycler?.setNestedScrollingEnabled(false)
        matchRecycler?.adapter = playMatchAdapter

        // 个人未完成比赛区域：点击进入记分，长按显示操作菜单
        rl_personal_unfinished = rootView.findViewById(R.id.book_layout)
        tv_course = rootView.findViewById(R.id.round_course)
        tv_date = rootView.findViewById(R.id.round_date)
        rl_personal_unfinished.setOnClickListener(this)
        rl_personal_unfinished.setOnLongClickListener { showRecordOptions(it) }

        return rootView
    }

    override fun onDestroy() {
        // The presenter is released and the EventBus registration made in onViewCreated is
        // removed.
        presenter?.release()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onItemClick(av: AdapterView<*>?, view: View?, i: Int, j: Long) {
        ActionRegistry.getAnalyticsEventAction().getMessage(activity, null, "2012.1.2")
        if (mBranchList == null) return
        val branch = mBranchList!![i]

        // At most two branches stay selected. With [A, B] selected, tapping C drops A, the oldest,
        // and gives [B, C]. Tapping a selected branch deselects it.
        if (selectedBranches.size > 1) {
            if (branch.isSelect) {
                branch.isSelect = false
                selectedBranches.remove(branch)
            } else {
                branch.isSelect = true
                for (i2 in 0 until mBranchList!!.size) {
                    if (mBranchList!![i2] == selectedBranches[0]) {
                        mBranchList!![i2].isSelect = false
                    }
                }
                selectedBranches.removeAt(0)
                selectedBranches.add(branch)
            }
        } else if (branch.isSelect) {
            branch.isSelect = false
            selectedBranches.remove(branch)
        } else {
            branch.isSelect = true
            selectedBranches.add(branch)
        }

        // type 0 marks the front (first selected) branch and type 1 the back branch. With [B, C],
        // B gets 0 and C gets 1.
        if (selectedBranches.size == 2) {
            for (branch2 in mBranchList!!) {
                if (branch2 == selectedBranches[0]) {
                    branch2.type = 0
                    continue
                }
                if (branch2 == selectedBranches[1]) {
                    branch2.type = 1
                }
            }
        } else if (selectedBranches.size == 1) {
            for (branch3 in mBranchList!!) {
                if (branch3 == selectedBranches[0]) {
                    branch3.type = 0
                }
            }
        }
        branchAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PlayHelper?) {
        // Any PlayHelper event reloads the group's players from the server.
        if (event != null) {
            refreshGroupPlayers()
        }
    }

    override fun onResume() {
        super.onResume()
        // A true "FromBadBooleanKey" means a personal round is cached. That round is restored and
        // its block shown when it loads. Otherwise any remembered round is dropped.
        val flag = context?.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE)
            ?.getBoolean("FromBadBooleanKey", false) ?: false

        if (flag) {
            loadScoreFromCache()
            if (personalMatch != null) {
                showPersonalUnfinished(true)
            } else {
                showPersonalUnfinished(false)
            }
        } else {
            personalMatch = null
            showPersonalUnfinished(false)
        }

        // The flag is reset before the reload, so one change triggers one reload.
        if (preferences?.getBoolean("unfinished_matches_changed", false) == true) {
            preferences?.edit()?.putBoolean("unfinished_matches_changed", false)?.apply()
            loadMainPage()
        }

        // Fires after a match or record screen was opened from here. The list goes back to the
        // user alone, the adapter is rebuilt, and unfinished matches are fetched again.
        if (needRefresh) {
            needRefresh = false
            playerList.clear()
            player?.let {
                playerList.add(Players(it.Id, it.Name, it.Icon))
            }
            playerAdapter = null
            updateDisplay()
            refreshUnfinishedMatches()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)

        if (!playerList.isEmpty()) {
            // Only a non-empty list is saved. onViewCreated restores it under the same key.
            bundle.putSerializable("playersList", playerList)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Preferences must be bound before initData and onResume read them.
        preferences = PrefsProvider.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE)
        nearCourse = NearCourse(
            player?.CourseName ?: "",
            "0", player?.CourseId ?: ""
        )
        // Guarded because the view can be created again while the fragment instance stays
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (bundle != null) {
            @Suppress("UNCHECKED_CAST")
            val players = bundle.getSerializable("playersList") as? ArrayList<Players>
            if (players != null && !players.isEmpty()) {
                playerList.clear()
                playerList.addAll(players)
            }
        }
        // Order matters. Group players go in before initViews adds the user to an empty list, and
        // views must exist before initData writes to them.
        this.initGroupMatch()
        this.initViews()
        this.initToolbar()
        this.initData()
        this.presenter = MatchPresenter(this)
        loadMainPage()
    }

    private fun getFirstHoleLocation(): Array<String>? {
        val branches = mBranchList
        // Any empty level on the way, whether branches, holes, tees or coordinates, returns null
        // and skips weather.
        if (branches.isNullOrEmpty()) return null
        val branch = branches[0]
        if (branch.Hole.isNullOrEmpty()) return null
        val hole = branch.Hole[0]
        if (hole.Tee.isNullOrEmpty()) return null
        val teeInfo = hole.Tee[0]
        if (teeInfo.longitude.isNullOrEmpty() || teeInfo.latitude.isNullOrEmpty()) return null
        return arrayOf(teeInfo.longitude, teeInfo.latitude)
    }

    private fun showStartMatchChoiceDialog(unfinishedMatch: ResultUnfinishedMatches.MatchItem) {
        val a = activity ?: return
        // Confirm continues the server match. The other button quits it on the server and then
        // starts a new match.
        a.showConfirmDialog(
            "当前有未完成的比赛，这时开启新比赛的话，未完成的比赛将无法储存。",
            "继续未完成的比赛",
            "创建一场新比赛",
            { continueMatch(unfinishedMatch) },
            { quitMatchAndStart(unfinishedMatch) }
        )
    }

    private fun openGroupMatch(activity: Activity, matchId: String, retry: Int = 0) {
        // While the player list comes back empty, the fetch is repeated every 1.5 seconds. retry
        // runs from 0 to 5, so there are at most six requests in total, and only the sixth empty
        // answer shows the failure toast.
        val maxRetry = 5
        GroupMatchInfoAction.getInstance().fetchMatchInfo(ActionCallback { result ->
            val currentAct = getActivity() ?: return@ActionCallback
            if (result is ResultGroupMatch) {
                AppLogger.debug(
                    "PlayFragment",
                    "记分卡模式：比赛详情 - MatchId=${result.MatchId}, Players.size=${result.Players?.size ?: 0}, retry=$retry"
                )
                if (result.Players.isNullOrEmpty()) {
                    if (retry < maxRetry) {
                        AppLogger.warn("PlayFragment", "球员列表为空，1.5秒后重试 (第${retry + 1}次)")
                        Handler(Looper.getMainLooper()).postDelayed({
                            openGroupMatch(currentAct, matchId, retry + 1)
                        }, 1500L)
                    } else {
                        AppLogger.error("PlayFragment", "错误：重试${maxRetry}次后球员列表仍为空")
                        ToastUtils.showToastText(currentAct, "比赛数据加载失败，请稍后重试")
                    }
                    return@ActionCallback
                }
                // Here the match ID goes into "groupMatchId" as a String. The map flag picks the
                // measuring screen or the scorecard.
                if (hasMap) {
                    val intent = Intent(currentAct, RecordMeasureA::class.java)
                    intent.putExtra("match", result as Serializable)
                    intent.putExtra("groupMatchId", matchId)
                    currentAct.startActivity(intent)
                } else {
                    val intent = Intent(currentAct, RecordCardA::class.java)
                    intent.putExtra("match", result as Serializable)
                    intent.putExtra("HasMap", false)
                    intent.putExtra("groupMatchId", matchId)
                    currentAct.startActivity(intent)
                }
            }
        }, player?.Id, matchId, "")
    }

    private fun showStartMatchChoiceDialogLocal(unfinishedMatch: ResultLoadMainPage.Matches) {
        val a = activity ?: return
        a.showConfirmDialog(
            "当前有未完成的比赛，这时开启新比赛的话，未完成的比赛将无法储存。",
            "继续未完成的比赛",
            "创建一场新比赛",
            { LoadMainPageMatchCallback(this)(unfinishedMatch, playMatchAdapter.matches.indexOf(unfinishedMatch).coerceAtLeast(0)) },
            { quitLocalMatchAndStart(unfinishedMatch) }
        )
    }

    override fun getHostActivity(): Activity = activity!!

    fun startAddPlayer() {
        val intent = Intent(activity, AddPlayerA::class.java)
        intent.putExtra("match_id", matchId)
        // "num" is one more than the current count, so two listed players send 3.
        intent.putExtra("num", playerList.size + 1)
        startActivity(intent)
    }

    fun createGroupMatch() {
        // The copy is what is sent to creation and then to beginMatchAndJump, so later changes to
        // playerList do not alter the new match.
        val players = ArrayList(playerList)
        val inBranchId = if (selectedBranches.size == 2) selectedBranches[1].BranchId else ""
        val inBranchName = if (selectedBranches.size == 2) selectedBranches[1].BranchName else ""
        needRefresh = true
        AppLogger.debug("PlayFragment", "创建多人比赛：CreateMatchV2Action, 球员数=${players.size}")
        val course = nearCourse
        CreateMatchV2Action().execute(
            activity,
            player?.Id,
            course?.CourseId,
            course?.CourseName,
            selectedBranches[0].BranchId,
            selectedBranches[0].BranchName,
            inBranchId,
            inBranchName,
            if (playManager.isZKOpen) 2 else 1,
            players,
            object : CreateMatchV2Action.Callback {
                override fun onFailure(errorMsg: String) {
                    AppLogger.error("PlayFragment", "创建多人比赛：创建失败 - $errorMsg")
                    ToastUtils.showToastText(activity, errorMsg)
                }

                override fun onSuccess(matchId: String) {
                    AppLogger.debug("PlayFragment", "创建多人比赛：比赛已创建, matchId=$matchId")
                    val currentActivity = activity ?: return
                    beginMatchAndJump(currentActivity, matchId, players)
                }
            }
        )
    }

    override fun getPlayDate(): String = playManager.getMatchDate()

    fun confirmRemoveAll() {
        syncTeeWithPlayer()
        checkUnfinishedAndStart()
    }

    private fun loadWeatherByCoords(longitude: String, latitude: String) {
        // Views are touched only through runOnUiThread. Once the fragment has detached, activity
        // is null and the result is dropped.
        weatherFetcher?.fetchWeather(longitude, latitude, object : WeatherFetcher.WeatherCallback {
            override fun onSuccess2(data: WeatherFetcher.WeatherData) {
                activity?.runOnUiThread {
                    showWeather(data)
                }
            }

            override fun onError(errorMsg: String) {
                AppLogger.error("PlayFragment", "获取天气数据失败: $errorMsg")
            }
        })
    }

    fun syncTeeWithPlayer() {
        // The player's tee code is 1-based and the tee index 0-based. Code 3 sets
        // TeeType.getTee(3) and then selects index 2. A code of 0, or the code already in use,
        // changes nothing.
        val self = playerList.firstOrNull { it.Id == player?.Id }
        var code = self?.teeType ?: 0
        if (code > 0 && code != teeType.code) {
            teeType = TeeType.getTee(code) ?: teeType
            code--
            playManager.selectTee(code)
            setTeeType(code)
        }
    }

    private fun findUnfinishedLocalMatch(): ResultLoadMainPage.Matches? =
        playMatchAdapter.matches.firstOrNull { it.Status == "1" || it.Status == "2" }

    private fun updatePointDisplayAll() {
        if (!vipVisible) {
            vipBanner?.visibility = View.VISIBLE
            vipTip?.visibility = View.VISIBLE
        } else {
            vipBanner?.visibility = View.GONE
            vipTip?.visibility = View.GONE
        }
    }

    fun loadHoleList() {
        // The selection is cleared before the request, and the progress dialog is closed in
        // onFinish.
        showProgressDialog(R.string.text_loading_course_info)
        selectedBranches.clear()
        ViperAction.getInstance().getHoleList(object : NetworkCallback<ResultBranchList>() {
            override fun onError(errorJson: String) {
                // ERR.23 shows the upgrade banner and the membership dialog. Other errors leave
                // the screen as it was.
                if (errorJson.contains("ERR.23")) {
                    vipVisible = false
                    updatePointDisplayAll()
                    showVipDialog()
                }
            }

            override fun onFinish() {
                this@PlayFragment.dismissProgressDialog()
            }

            override fun onSuccess(result: ResultBranchList?) {
                if (result == null) return
                val course = nearCourse
                if (course != null) {
                    // Copying the course's page URL and region here is what lets
                    // updateCourseInfoVisibility show the entry.
                    course.HtmlUrl = result.HtmlUrl
                    course.CountryName = result.CountryName
                    course.ProvinceName = result.ProvinceName
                    course.CityName = result.CityName
                }
                BranchCacheHelper.newInstance().putPressureConfig(result.courseId, result.Relation, result.Interval)
                updateCourseInfoVisibility()
                hasMap = result.HasMap == 1
                val holes = result.Holes
                if (holes != null && holes.size >= 1) {
                    branchGrid?.visibility = View.VISIBLE
                    val localBranch = ResultBranchList()
                    localBranch.Result = result.Result
                    localBranch.Holes = result.Holes
                    val clubs = ArrayList<Clubs>(result.Clubs.size)
                    clubs.addAll(result.Clubs)
                    BranchCacheHelper.newInstance().writeLocalBranch(localBranch, clubs, result.courseId)
                    @Suppress("UNCHECKED_CAST")
                    mBranchList = result.Holes as? ArrayList<Branch>
                    showHoleAndPar(mBranchList)
                    if ((mBranchList?.size ?: 0) < 2) {
                        branchGrid?.setNumColumns(1)
                    } else {
                        branchGrid?.setNumColumns(2)
                    }
                    branchAdapter = BranchAdapter(context, mBranchList)
                    branchGrid?.setAdapter(branchAdapter)
                    val spacing = CommonUtils.dpToPx(5.0f)
                    branchGrid?.setHorizontalSpacing(spacing)
                    branchGrid?.setVerticalSpacing(spacing)
                }
                // 多人比赛时预先选中比赛的前后九洞
                if (groupMatch != null && mBranchList != null) {
                    val size = mBranchList!!.size
                    for (i in 0 until size) {
                        val branch = mBranchList!![i]
                        if (branch.BranchId == groupMatch?.OutBranchId || branch.BranchId == groupMatch?.InBranchId) {
                            branch.isSelect = true
                            selectedBranches.add(branch)
                            branchAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                refreshWeather()
            }
        }, player?.Id, nearCourse?.CourseId)
    }

    private fun updateCourseInfoVisibility() {
        // The entry shows only when AppConfig does not hide this course and the course has a page
        // URL.
        if (!AppConfig.isCourseInfoHidden(nearCourse?.CourseId) && !TextUtils.isEmpty(nearCourse?.HtmlUrl)) {
            courseInfoEntry?.visibility = View.VISIBLE
            return
        }
        courseInfoEntry?.visibility = View.GONE
    }

    private fun loadMatchHoles(match: ResultGroupMatch, matches: ResultLoadMainPage.Matches, position: Int) {
        ViperAction.getInstance().getHoleList(object : NetworkCallback<ResultBranchList>() {
            override fun onError(errorJson: String) {
                if (errorJson.contains("ERR.23")) {
                    showVipDialog()
                }
            }

            override fun onFinish() {}

            override fun onSuccess(result: ResultBranchList?) {
                // The holes are cached before routing. A null result gives map flag 0, which opens
                // the scorecard. Errors other than ERR.23 open nothing.
                if (result != null && result.Holes != null && result.Holes.size >= 1) {
                    val localBranch = ResultBranchList()
                    localBranch.Result = result.Result
                    localBranch.Holes = result.Holes
                    val clubs = ArrayList<Clubs>(result.Clubs.size)
                    clubs.addAll(result.Clubs)
                    BranchCacheHelper.newInstance().writeLocalBranch(localBranch, clubs, result.courseId)
                }
                openGroupMatchPage(match, position, result?.HasMap ?: 0)
            }
        }, player?.Id, matches.CourseId)
    }

    /**
     * The choice is stored in PlayManager, where initData's ModePrefs reading then sets the
     * starting tab.
     */
    private fun updateModeSelection(modeTwo: Boolean) {
        if (modeTwo) {
            tvModeOne?.isSelected = false
            tvModeTwo?.isSelected = true
            playManager.setSecondModeSelected(true)
        } else {
            tvModeOne?.isSelected = true
            tvModeTwo?.isSelected = false
            playManager.setSecondModeSelected(false)
        }
    }

    private fun loadUnfinishedMatchHoles(match: ResultGroupMatch, item: ResultUnfinishedMatches.MatchItem) {
        ViperAction.getInstance().getHoleList(object : NetworkCallback<ResultBranchList>() {
            override fun onError(errorJson: String) {
                if (errorJson.contains("ERR.23")) {
                    showVipDialog()
                }
            }

            override fun onFinish() {}

            override fun onSuccess(result: ResultBranchList?) {
                // Caches holes like loadMatchHoles and then routes with position 0.
                if (result != null && result.Holes != null && result.Holes.size >= 1) {
                    val localBranch = ResultBranchList()
                    localBranch.Result = result.Result
                    localBranch.Holes = result.Holes
                    val clubs = ArrayList<Clubs>(result.Clubs.size)
                    clubs.addAll(result.Clubs)
                    BranchCacheHelper.newInstance().writeLocalBranch(localBranch, clubs, result.courseId)
                }
                openGroupMatchPage(match, 0, result?.HasMap ?: 0)
            }
        }, player?.Id, item.CourseId)
    }

    private fun showHoleAndPar(branches: ArrayList<Branch>?) {
        if (branches == null) return
        // Each branch counts as nine holes, so two branches show 18. The par comes from the sumPar
        // extension over the same branches.
        tvHole.text = (branches.size * 9).toString()
        tvPar.text = branches.sumPar().toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateMatchV2Activity.PlayersConfirmedEvent?) {
        if (event != null) {
            playerList.clear()
            playerList.addAll(event.players)
            // The adapter is nulled so updateDisplay binds a new one to the replaced list.
            playerAdapter = null
            updateDisplay()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PayVipActivity.VipUpdateEvent?) {
        // After a membership purchase the banner is hidden and the hole list is fetched again,
        // which the ERR.23 refusal had blocked.
        vipVisible = true
        updatePointDisplayAll()
        loadHoleList()
    }

    /**
     * Internal accessors that let callback classes in the same module read and change this
     * fragment's private state and call its private routing methods.
     */
    companion object {
        internal fun playManagerOf(fragment: PlayFragment): PlayManager = fragment.playManager
        internal fun nearCourseOf(fragment: PlayFragment): NearCourse? = fragment.nearCourse
        internal fun selectedBranchesOf(fragment: PlayFragment): ArrayList<Branch> = fragment.selectedBranches
        internal fun startPlay(fragment: PlayFragment, activity: Activity, matchId: String) = fragment.openGroupMatch(activity, matchId)
        internal fun loadHolesOf(fragment: PlayFragment, match: ResultGroupMatch, matches: ResultLoadMainPage.Matches, index: Int) =
            fragment.loadMatchHoles(match, matches, index)
        internal fun setTeeTypeOf(fragment: PlayFragment, teeType: TeeType) {
            fragment.teeType = teeType
        }
        internal fun showTeeOf(fragment: PlayFragment, index: Int) = fragment.setTeeType(index)
        internal fun playersOf(fragment: PlayFragment): ArrayList<Players> = fragment.playerList
        internal fun teeTypeOf(fragment: PlayFragment): TeeType = fragment.teeType
        internal fun playerAdapterOf(fragment: PlayFragment): PlayerItemAdapter? = fragment.playerAdapter
    }
}
