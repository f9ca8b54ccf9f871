/*
 * Shows a player's statistics screen: average scores by par, drive distance and side split, green
 * hits, career totals and a strip of rank badges. The layout is inflated once and kept in
 * rootView. Each time the page becomes visible, setUserVisibleHint reloads player from cache,
 * refreshes the rank strip and starts a network request. On the first visible call only, it also
 * prefills the career totals and runs fetchData. Pull-to-refresh runs fetchData again, and the
 * request's completion callback reloads player and rebuilds the rank strip.
 */
package com.caldelio.helper.home.data

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.beans.Rank
import com.caldelio.Smarthelper.career.datastat.CareerMStatChartMainA
import com.caldelio.Smarthelper.config.ApiParamKeys
import com.caldelio.common.utils.CommonUtils
import com.caldelio.helper.abs.AbsBaseFragment
import com.caldelio.helper.home.data.view.CircleProgressView
import com.caldelio.helper.home.data.view.SemiCircleProgressView
import com.caldelio.helper.home.main.career.CareerCardA
import com.caldelio.helper.im.activity.ImRankActivity
import com.caldelio.helper.module.me.rank.RankA
import com.caldelio.helper.utils.UnitUtils

import app.account.PlayerStore
import app.callback2.LoadingOverListener
import app.util.ActionRegistry

import request.DataRequester
import app.util.GeoUtils2
import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment is its own click listener for every tappable card and its own pull-to-refresh
 * listener.
 */
class PlayerDataFragment : AbsBaseFragment(),
        ApiParamKeys,
        View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView> {

    /**
     * Kept across onDestroyView, so a later onCreateView hands back the same tree and the lateinit
     * view fields below stay bound to it.
     */
    private var rootView: View? = null
    private lateinit var scrollView: PullToRefreshScrollView

    private val viewCache2: MutableMap<Int, View> = mutableMapOf()
    private fun clearViewCache() = viewCache2.clear()

    private lateinit var tvAvg: TextView
    private lateinit var tvCount: TextView
    private lateinit var tvMost: TextView
    private lateinit var tvRank: TextView
    private lateinit var rvRank: RecyclerView
    private lateinit var tvAvgGan: TextView
    private lateinit var rankIndex: View
    private lateinit var clCard: View
    private lateinit var clRank: View

    private lateinit var clScore: View
    private lateinit var clGan: View
    private lateinit var clHit: View
    private lateinit var clGreen: View
    private lateinit var clDistance: View

    private lateinit var tvPar3: TextView
    private lateinit var tvPar4: TextView
    private lateinit var tvPar5: TextView
    private lateinit var tvDistance: TextView
    private lateinit var tvDistanceUnit: TextView
    private lateinit var circleView: SemiCircleProgressView
    private lateinit var tvHitLeft: TextView
    private lateinit var tvHitRight: TextView
    private lateinit var greenCircleView: CircleProgressView

    /**
     * Set after the first visible pass, so the main-page prefill and the first fetchData happen
     * once per fragment instance.
     */
    private var dataLoaded = false
    /**
     * True while a DataRequester call is in flight. Only onDataLoaded clears it, so no second
     * request can start before the listener fires.
     */
    private var requesting = false

    private val adapter by lazy { RankAdapter(context) }
    /**
     * context!! throws if the first access happens while the fragment has no context. In the shown
     * code the first access comes only after rootView exists.
     */
    private val manager by lazy { DataStaticsManager(context!!) }

    override
    fun onCreateView(inflater: LayoutInflater,
                     container: ViewGroup?,
                     savedInstanceState: Bundle?
    ): View? {
        //=== 记录原始View
        if (null != rootView) return rootView

        val view = inflater.inflate(R.layout.fragment_player_data, container, false)
        rootView = view

        // 设置Toolbar
        val toolbar = view.findViewById<Toolbar>(R.id.tool_bar)
        toolbar.title = ""
        val af = activity
        // The toolbar becomes the support action bar only when the host is an AppCompatActivity;
        // otherwise it stays a plain view with an empty title.
        if (af is AppCompatActivity) af.setSupportActionBar(toolbar)

        // 调整布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // With a translucent status bar the toolbar would sit under it, so it is padded down
            // by the status bar height.
            toolbar.setPadding(0, GeoUtils2.getStatusBarHeight(activity), 0, 0)
        }

        tvAvg = view.findViewById(R.id.tv_avg)
        tvCount = view.findViewById(R.id.tv_count)
        tvMost = view.findViewById(R.id.tv_most)
        tvRank = view.findViewById(R.id.tv_rank)
        rvRank = view.findViewById(R.id.rv_rank)
        tvAvgGan = view.findViewById(R.id.tv_avg_gan)
        rankIndex = view.findViewById(R.id.ll_rank_index)
        clCard = view.findViewById(R.id.cl_card)
        clRank = view.findViewById(R.id.cl_rank)
        scrollView = view.findViewById(R.id.scrollview)
        scrollView.setOnRefreshListener(this)

        tvPar3 = view.findViewById(R.id.protect_par_three)
        tvPar4 = view.findViewById(R.id.protect_par_four)
        tvPar5 = view.findViewById(R.id.protect_par_five)
        tvDistance = view.findViewById(R.id.tv_avg_distance)
        tvDistanceUnit = view.findViewById(R.id.tv_avg_distance_unit)
        circleView = view.findViewById(R.id.circle_hit)
        tvHitLeft = view.findViewById(R.id.tv_hit_left)
        tvHitRight = view.findViewById(R.id.tv_hit_right)
        greenCircleView = view.findViewById(R.id.circle_green)

        clGreen = view.findViewById(R.id.cl_avg_green)
        clGan = view.findViewById(R.id.cl_avg_gan)
        clHit = view.findViewById(R.id.cl_avg_hit)
        clScore = view.findViewById(R.id.cl_avg_score)
        clDistance = view.findViewById(R.id.cl_distance)

        rankIndex.setOnClickListener(this)
        clCard.setOnClickListener(this)
        clRank.setOnClickListener(this)

        clGreen.setOnClickListener(this)
        clGan.setOnClickListener(this)
        clHit.setOnClickListener(this)
        clScore.setOnClickListener(this)
        clDistance.setOnClickListener(this)

        // Badges scroll horizontally. The adapter is the lazy instance that updateRankList fills.
        rvRank.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvRank.adapter = adapter

        return rootView
    }

    /**
     * Renders each Rank as a single icon whose drawable is looked up by name at bind time.
     */
    class RankAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ApiParamKeys {

        private var ranks = mutableListOf<Rank>()

        /**
         * A null list is ignored, so the strip keeps whatever it showed before. A non-null list
         * replaces the contents entirely, even when it is empty.
         */
        fun setRanks(ranks: List<Rank>?) {
            if (ranks != null) {
                this.ranks.clear()
                this.ranks.addAll(ranks)
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return ranks.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as RankViewHolder

            val resId: Int
            val rank = ranks[position]
            // State 1 picks the "_get" variant of the icon. For example, Name "Eagle" with State 1
            // resolves "ic_rank_eagle_get", and any other State resolves "ic_rank_eagle".
            if (rank.State == 1) {
                resId = ResourceUtils.getDrawableId(context, "ic_rank_${rank.Name.lowercase()}_get")
            } else {
                resId = ResourceUtils.getDrawableId(context, "ic_rank_${rank.Name.lowercase()}")
            }
            Glide.with(context)
                    .load(resId)
                    .centerCrop()
                    .into(vh.icon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rank, parent, false)
            return RankViewHolder(view)
        }

        inner class RankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon = view.findViewById<View>(R.id.iv_icon) as ImageView
        }
    }

    /**
     * Runs on the main dispatcher so the loaded bean can be written straight into views. It
     * overwrites the summary numbers that setUserVisibleHint prefilled from the main page.
     */
    private fun fetchData() {
        GlobalScope.launch(Dispatchers.Main) {
            val bean = manager.loadStatics()
            tvAvgGan.text = bean.avg_score
            tvPar3.text = bean.avg_par3_score
            tvPar4.text = bean.avg_par4_score
            tvPar5.text = bean.avg_par5_score
            // tvDistance reads avg_distance only after both calls, so it shows whatever transUnit
            // leaves there. The unit label is chosen separately from UnitUtils.isImperial().
            bean.setOriginalAvgDis()
            bean.transUnit()
            tvDistance.text = bean.avg_distance
            if (UnitUtils.isImperial()) {
                tvDistanceUnit.text = getString(R.string.me_career_unit_distance_yard)
            } else {
                tvDistanceUnit.text = getString(R.string.me_career_unit_distance)
            }
            // These fields are Strings that must parse as numbers; toFloat throws
            // NumberFormatException otherwise. The same left and right values also feed the
            // percent labels.
            circleView.setProgresses(
                    bean.avg_left.toFloat(),
                    bean.avg_da.toFloat(),
                    bean.avg_right.toFloat()
            )
            tvHitLeft.text = bean.avg_left + "%"
            tvHitRight.text = bean.avg_right + "%"
            greenCircleView.setProgress(bean.avg_gir.toFloat())
            // Ends the pull-to-refresh spinner. On the first visible pass no refresh gesture is
            // active.
            CommonUtils.stopRefresh(scrollView)

            // 成绩
            tvAvg.text = bean.avg_score
            // avg_score fills both tvAvgGan above and tvAvg here.
            tvCount.text = bean.full_matches
            tvMost.text = bean.least_score
        }
    }

    override
    fun onRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
        fetchData()
    }

    /**
     * Shows earned ranks, meaning those with State 1, and at most five badges.
     */
    private fun updateRankList() {
        val rawRanks = player?.Rank
        val ranks = rawRanks?.filter { it.State == 1 }
        // The count falls back to the main page's GetRanks, or 0, when nothing is earned. Example:
        // 7 ranks with 3 earned show "3"; 7 ranks with none earned show GetRanks.
        val rankSize = if (null != ranks && ranks.isNotEmpty()) ranks.size else {
            manager.getMainPage()?.GetRanks ?: 0
        }
        tvRank.text = "${rankSize}"

        // Badges prefer the earned ranks and otherwise show the first five of all ranks. If player
        // has no ranks at all, the adapter keeps its previous contents.
        if (null != ranks && ranks.isNotEmpty()) {
            val size = minOf(ranks.size, 5)
            adapter.setRanks(ranks.subList(0, size))
        } else if (rawRanks != null && rawRanks.size > 0) {
            val size = minOf(rawRanks.size, 5)
            adapter.setRanks(rawRanks.subList(0, size))
        }
    }

    override
    fun onClick(v: View?) {
        when (v) {
            rankIndex -> startActivity(Intent(activity, RankA::class.java))
            clCard -> {
                // Two event-log calls are made before opening the card screen.
                ActionRegistry.getEventLogAction().getMessage(activity, null, "2009")
                ActionRegistry.getEventLogAction().getMessage(activity, null, "2009.04")

                val intent = Intent(activity, CareerCardA::class.java)
                // The first-view flag is marked before the activity starts, so it is set even if
                // the user never looks at the card.
                if (manager.isFirstSeeCard()) {
                    manager.markCardSeen()
                }
                startActivity(intent)
            }
            clRank -> startActivity(Intent(activity, ImRankActivity::class.java))
            clScore, clGreen, clGan, clHit, clDistance -> {
                // This return exits onClick entirely, ignoring rapid repeat taps.
                if (CommonUtils.isQuickClick()) return

                val mobile = player?.Mobile
                // The chart screen opens only if player has a non-empty Mobile or UnionId.
                if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(player?.UnionId)) return

                val intent = Intent(activity, CareerMStatChartMainA::class.java)
                // Each card opens the same chart activity. The extra selects the starting chart:
                // score 0, gan 1, distance 2, hit 3, green 4.
                when (v) {
                    clScore -> intent.putExtra("LaunchChartIndex", 0)
                    clGan -> intent.putExtra("LaunchChartIndex", 1)
                    clDistance -> intent.putExtra("LaunchChartIndex", 2)
                    clHit -> intent.putExtra("LaunchChartIndex", 3)
                    clGreen -> intent.putExtra("LaunchChartIndex", 4)
                }
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override
    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Visibility hints can arrive before onCreateView, when the lateinit views are not yet
        // bound, so those calls are ignored.
        if (null == rootView || !isVisibleToUser) return

        // Without main-page data nothing is refreshed, including the rank strip and the request.
        if (manager.getMainPage() == null) return

        player = cache?.let { PlayerStore.loadFrom(it) }
        if (!dataLoaded) {
            val mainPage = manager.getMainPage()
            if (mainPage != null) {
                tvAvg.text = mainPage.Career.AvgScore
                tvCount.text = mainPage.Career.FullMatches
                tvMost.text = mainPage.Career.LeastScore
            }

            fetchData()
            dataLoaded = true
        }
        // Runs on every visible pass, unlike the prefill and fetchData above.
        updateRankList()
        requestData()
    }

    /**
     * Completion callback for requestData. It clears the in-flight flag and rebuilds the rank
     * strip from player reloaded from cache.
     */
    private fun onDataLoaded() {
        requesting = false

        player = cache?.let { PlayerStore.loadFrom(it) }
        updateRankList()
    }

    private fun requestData() {
        // Skipped when a request is already running or player is null. The `!!` below is needed
        // because player is a mutable property and cannot be smart-cast.
        if (!requesting && null != player) {
            requesting = true

            val deviceId = CommonUtils.resetDeviceId(context)
            val requester = DataRequester()
            // The device id and the player Id are passed as varargs, in that order, after
            // ApiParamKeys.idKeys.
            requester.request(context, LoadingOverListener { onDataLoaded() },
                    ApiParamKeys.idKeys, *arrayOf(deviceId, player!!.Id))
        }
    }
}
