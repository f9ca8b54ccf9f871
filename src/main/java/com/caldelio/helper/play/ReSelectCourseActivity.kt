/*
 * Lets a player change which course branches a round uses for its out and in halves, then rewrites
 * the round's scorecards to match. The round arrives as a ResultGroupMatch or a MatchScore intent
 * extra. initData copies its course and branch fields, loads the course's branches from
 * BranchCacheHelper and preselects the current ones in selectedList, which onItemClick then edits.
 * Saving goes straight to saveBranchChanges for a local round, or first asks the server through
 * InfoAction.changeBranch. saveBranchChanges rebuilds the first nine scorecard entries from
 * selectedList[0] and the rest from selectedList[1], saves a ResultGroupMatch through RoundSaver
 * and posts an UpdateBranchEvent carrying both objects.
 */
package com.caldelio.helper.play

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.beans.Branch
import com.caldelio.Smarthelper.career.bean.HoleScore
import com.caldelio.Smarthelper.career.bean.MatchScore
import com.caldelio.Smarthelper.playball.BranchAdapter
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.bean.ResultGroupMatch
import com.caldelio.helper.bean.ResultGroupScore
import com.caldelio.helper.bean.UpdateBranchEvent
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.match.BranchCacheHelper
import com.caldelio.helper.network.NetworkCallback
import com.caldelio.helper.network.action.InfoAction
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import round.RoundSaver

/**
 * State is shared through fields. initData fills the ids, names and score flags; onItemClick
 * changes selectedList and each Branch's isSelect and type; onClick and saveBranchChanges read
 * them back. onClick overrides a BaseA method, and btnSave uses this class as its listener.
 */
class ReSelectCourseActivity : BaseA(), AdapterView.OnItemClickListener {

    private var groupMatch: ResultGroupMatch? = null
    private var matchScore: MatchScore? = null

    private var courseId: String? = null
    private var courseName: String? = null
    private var outBranchId: String? = null
    private var inBranchId: String? = null
    private var outBranchName: String? = null
    private var inBranchName: String? = null

    /**
     * These flags are set only in saveBranchChanges, when a stored id differs from the selection,
     * or for in when a single branch remains. They decide which scorecard halves are rebuilt.
     */
    private var outBranchChanged : Boolean = false
    private var inBranchChanged : Boolean = false
    /**
     * Sent in UpdateBranchEvent. It is 0 when nothing was rebuilt, 1 after a rebuild, and 3 when
     * MatchScore back-half results were carried into the first nine entries.
     */
    private var updateType: Int = 0
    /**
     * Also sent in the event. It is 0 when in is unchanged, 1 when back entries are rewritten in
     * place, 2 when new back entries are appended, and -1 when the list is cut to nine.
     */
    private var scoreUpdateMode: Int = 0

    private var branches : List<Branch>? = null
    private var branchAdapter: BranchAdapter? = null
    /**
     * onItemClick only adds while fewer than two are selected, so index 0 is read as the out
     * branch and index 1 as the in branch by onClick and saveBranchChanges.
     */
    private val selectedList : MutableList<Branch> = mutableListOf()

    private var matchId: String? = null

    /**
     * Both start true. initData clears each one once a positive score is found on that half. While
     * a flag is false, onItemClick refuses to remove the branch at that position. With both false,
     * every tap is ignored.
     */
    private var outHasScores = true
    private var inHasScores = true
    /**
     * Set by any accepted tap. onClick ignores the save button until it is true, so saving an
     * untouched selection does nothing.
     */
    private var selectionChanged = false
    /**
     * Passed through to changeBranch. initData sets it false for a ResultGroupMatch source and
     * true for a MatchScore source.
     */
    private var useRemote = true

    private lateinit var tvCourse: TextView
    private lateinit var btnSave: Button
    private lateinit var gvCourseBranch: MyGridView

    companion object {

        /**
         * initData checks each extra's type, so a null argument just leaves that source unused.
         */
        @JvmStatic
        fun start(
            from: Activity,
            item: ResultGroupMatch?,
            matchScore: MatchScore?
        ) {
            Intent(from, ReSelectCourseActivity::class.java).apply {
                putExtra("ResultGroupMatch", item)
                putExtra("MatchScore", matchScore)
            }.also {
                ContextCompat.startActivity(from, it, null)
            }
        }
    }

     /**
      * Reads the two extras in a fixed order, so if both are present the MatchScore values
      * overwrite the ids and names taken from the ResultGroupMatch. It writes tvCourse and
      * gvCourseBranch, so the views must already be bound.
      */
     fun initData() {
        intent.getSerializableExtra("ResultGroupMatch").let {
            if (it is ResultGroupMatch) {
                groupMatch = it
                courseId = it.CourseId
                courseName = it.CourseName
                outBranchId = it.OutBranchId
                inBranchId = it.InBranchId
                outBranchName = it.OutBranchName
                inBranchName = it.InBranchName
                matchId = it.MatchId

                // Any positive Score on the out branch id clears outHasScores. A positive score on
                // any other branch id clears inHasScores. Zero scores change nothing.
                it.Players?.forEach { player ->
                    player.ScorecardList?.let { scorecardList ->
                        scorecardList.forEach { score ->
                            if (score.Score > 0) {
                                if (TextUtils.equals(score.BranchId, outBranchId)) {
                                    outHasScores = false
                                } else {
                                    inHasScores = false
                                }
                            }
                        }
                    }
                }
                useRemote = false
            }
        }

        intent.getSerializableExtra("MatchScore").let {
            if (it is MatchScore) {
                matchScore = it
                // matchId falls back to an empty string here, whereas the ResultGroupMatch path
                // can leave it null. onClick handles null locally, but an empty string goes to the
                // server.
                matchId = it.Match?.Id?: ""
                courseId = it.Match?.CourseId
                courseName = this.matchScore?.Match?.courseName
                outBranchId = this.matchScore?.Match?.OutId
                inBranchId = this.matchScore?.Match?.InId
                outBranchName = this.matchScore?.Match?.OutName
                inBranchName = this.matchScore?.Match?.InName
                useRemote = true
                it.ScorecardList?.forEach { score ->
                    if (!TextUtils.isEmpty(score.Score) && !TextUtils.equals(score.Score, "0")) {
                        if (TextUtils.equals(score.BranchId,outBranchId)) {
                            outHasScores = false
                        } else {
                            inHasScores = false
                        }
                    }
                }
            }
        }

        tvCourse.text = courseName

        // Branches come only from the local cache. If it has nothing for courseId, branches stays
        // null, no adapter is set and the grid stays empty.
        val branch  = BranchCacheHelper.newInstance().getLocalBranch(courseId)
        branches = branch?.Holes

        // One branch gets a single column; two or more get two.
        branches?.takeIf { it.isNotEmpty() }?.let { Holes ->
            if (Holes.size < 2) {
                gvCourseBranch.numColumns = 1
            } else {
                gvCourseBranch.numColumns = 2
            }

            // selectedList follows out/in, not the order of Holes. Index 0 holds the out branch
            // whatever its place in the cache.
            Holes.forEach { item ->
                if (TextUtils.equals(outBranchId, item.BranchId)) {
                    item.isSelect = true
                    item.type = 0
                    selectedList.add(0, item)
                } else if (TextUtils.equals(inBranchId, item.BranchId)) {
                    item.isSelect = true
                    item.type = 1
                    selectedList.add(item)
                }
            }
            // The adapter shares the same Branch objects, so changes to isSelect and type in
            // onItemClick show after notifyDataSetChanged.
            branchAdapter = BranchAdapter(this, Holes)
            gvCourseBranch.adapter = branchAdapter
        }

     }

     /**
      * Views are bound before initData because initData writes to the lateinit tvCourse and
      * gvCourseBranch, which would throw if still unset.
      */
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_re_select_course_activity)
        title(R.string.text_change_branch)
        // R.id.tv_course
        tvCourse = findViewById(R.id.round_course)
        // R.id.btn_save
        btnSave = findViewById(R.id.btn_save)
        btnSave.setOnClickListener(this)
        // R.id.gv_course_branch
        gvCourseBranch = findViewById(R.id.gv_course_branch)
        gvCourseBranch.onItemClickListener = this
        initData()
    }

    /**
     * Acts only for the save button, after a change, with at least one branch chosen. The in id
     * and name are reset to "0" and "" first, so a single selection saves as out-only. Example:
     * selectedList [C] gives outBranchId C and inBranchId "0".
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == btnSave && selectionChanged && selectedList.size >= 1 ) {
            inBranchId = "0"
            inBranchName = ""
            if (selectedList.size > 1) {
                outBranchId = selectedList[0].BranchId ?: "0"
                outBranchName = selectedList[0].BranchName ?: ""
                inBranchId = selectedList[1].BranchId ?: "0"
                inBranchName = selectedList[1].BranchName ?: ""
            } else if(selectedList.size == 1) {
                outBranchId = selectedList[0].BranchId ?: "0"
                outBranchName = selectedList[0].BranchName ?: ""
            }

            // A null matchId, or one containing that character, is handled without a server call:
            // the round is marked local, saved, and the screen closes.
            if (matchId == null || matchId!!.contains("年")) {
                groupMatch?.isLocal = true
                saveBranchChanges()
                finish()
            } else {
                // The screen saves and closes only when the success text contains "SUC". Any other
                // success response leaves it open with nothing saved, although the id and name
                // fields were already overwritten above.
                val callback = object : NetworkCallback<String?>() {
                    override fun onSuccess(response: String?) {
                        if (response != null && response.contains("SUC")) {
                            saveBranchChanges()
                            finish()
                        }

                    }

                    // Three error codes map to toasts. Other errors and null responses show
                    // nothing and leave the screen open.
                    override fun onError(response: String?) {
                        if (response != null && response.contains("ERR.24")) {
                            ToastUtils.showToast(
                                this@ReSelectCourseActivity,
                                R.string.text_change_branch_failed
                            )
                        } else if (response != null && response.contains("ERR.23")) {
                            ToastUtils.showToastText(this@ReSelectCourseActivity, "球会不存在")
                        } else if (response != null && response.contains("ERR.25")) {
                            ToastUtils.showToastText(this@ReSelectCourseActivity, "该分场已提交了成绩")
                        }
                    }
                }
                // The ids sent are the ones just built from selectedList, so inBranchId is "0" for
                // an out-only choice.
                InfoAction.getInstance().changeBranch(callback, useRemote, mPlayer?.Id, matchId, courseId, outBranchId, outBranchName, inBranchId, inBranchName)
            }
        }
    }

    /**
     * With two selected, an unselected branch cannot be added, and a selected one is removed
     * unless its half already holds scores (index 0 with outHasScores false, index 1 with
     * inHasScores false). With fewer than two selected, a selected branch is removed unless
     * outHasScores is false, and an unselected one is appended.
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (!outHasScores && !inHasScores) {
            return
        }

        // position indexes branches directly, which is the same list given to the adapter.
        val branch = branches?.get(position)
        if (selectedList.size > 1) {
            if (branch?.isSelect == true) {
                for ((index, item) in selectedList.withIndex()) {
                    if (TextUtils.equals(branch.BranchId, item.BranchId)) {
                        if (!outHasScores && index == 0) {
                            return
                        } else if (!inHasScores && index == 1) {
                            return
                        }
                    }
                }
                branch.isSelect = false
                selectedList.remove(branch)
                selectionChanged = true
            }
        } else {
            if (branch?.isSelect == true) {
                if (!outHasScores) {
                    return
                }

                branch.isSelect = false
                selectedList.remove(branch)
                selectionChanged = true
            } else {
                branch?.isSelect = true
                if (branch != null) {
                    selectedList.add(branch)
                }
                selectionChanged = true
            }
        }

        // Types are reassigned from list positions after each change. Example: with [A, B]
        // selected, tapping A leaves [B], so B becomes type 0 and is then the out branch. A
        // removed branch keeps its old type, but its isSelect is false.
        if (selectedList.size == 2) {
            branches?.forEach { item ->
                if (item == selectedList[0]) {
                    item.type = 0
                } else if (item == selectedList[1]) {
                    item.type = 1
                }
            }
        } else if (selectedList.size == 1) {
            branches?.forEach { item ->
                if (item == selectedList[0]) {
                    item.type = 0
                }
            }
        }

        branchAdapter?.notifyDataSetChanged()
    }

    /**
     * Applies selectedList to whichever source objects exist, then rebuilds the scorecards. It is
     * only called after onClick has checked that at least one branch is selected.
     */
    private fun saveBranchChanges() {
        updateType = 0
        scoreUpdateMode = 0

        // Each selected id is compared with the stored one. Reselecting the same branches
        // therefore leaves both change flags false and the scorecards untouched, unless only one
        // branch is selected.
        selectedList.forEachIndexed { i, b ->
            groupMatch?.let { r ->
                when (i) {
                    0 -> {
                        if (r.OutBranchId != b.BranchId) {
                            r.OutBranchId = b.BranchId
                            r.OutBranchName = b.BranchName
                            outBranchChanged = true
                        }
                    }

                    1 -> {
                        if (r.InBranchId != b.BranchId) {
                            r.InBranchId = b.BranchId
                            r.InBranchName = b.BranchName
                            inBranchChanged = true
                        }
                    }
                }
            }

            matchScore?.let { r ->
                when (i) {
                    0 -> {
                        if (r.Match?.OutId != b.BranchId) {
                            r.Match?.OutId = b.BranchId
                            r.Match?.OutName = b.BranchName
                            outBranchChanged = true
                        }
                    }

                    1 -> {
                        if (r.Match?.InId != b.BranchId) {
                            r.Match?.InId = b.BranchId
                            r.Match?.InName = b.BranchName
                            inBranchChanged = true
                        }
                    }
                }
            }
        }

        // With one branch left, the in half is cleared to "0" and "" and counted as changed, so
        // the back entries are removed below.
        if (selectedList.size <= 1) {
            groupMatch?.let {
                it.InBranchId = "0"
                it.InBranchName = ""
            }

            matchScore?.let {
                it.Match?.InId = "0"
                it.Match?.InName = ""
            }

            inBranchChanged = true
        }

        groupMatch?.let { gm ->
            gm.Players?.forEach { player ->
                if (outBranchChanged) {
                    // The first nine entries take par, name and hole id from the new out branch,
                    // with results zeroed. Hole[i] is read for i up to 8, so the out branch needs
                    // a hole for each of those entries.
                    player.ScorecardList?.forEachIndexed { i, s ->
                        if (i < 9) {
                            val hole = selectedList[0].Hole[i]
                            s.Par = hole.HolePar.toInt()
                            s.holeName = hole.HoleName
                            s.Serial = i + 1
                            s.Penalty = 0
                            s.Putting = 0
                            s.Score = 0
                            s.DA = 0
                            // When the in half also changed and had scores, the results at i + 9
                            // move into entry i. This runs before the back entries are reset
                            // below, so the copied values survive. It needs at least i + 10
                            // entries.
                            if (inBranchChanged && !inHasScores) {
                                val ps = player.ScorecardList[i + 9]
                                s.Penalty = ps.Penalty
                                s.Putting = ps.Putting
                                s.Score = ps.Score
                                s.DA = ps.DA
                            }
                            s.FairwayId = hole.HoleId
                            s.BranchId = selectedList[0].BranchId
                            s.isAlter = false
                        }
                    }

                    // In this path updateType becomes 1 only when the out branch changed.
                    updateType = 1
                }

                if (inBranchChanged) {
                    scoreUpdateMode = 1
                    if (selectedList.size <= 1) {
                        scoreUpdateMode = -1
                        // Removes index 9 repeatedly until nine entries remain. Example: with 18
                        // entries the loop runs 18 times, making nine removals; the remaining
                        // passes do nothing.
                        for (i in 0 until player.ScorecardList.size) {
                            if (player.ScorecardList.size > 9) {
                                player.ScorecardList.removeAt(9)
                            }
                        }
                    } else {
                        // Existing back entries are rewritten in place from the in branch's holes,
                        // indexed by i - 9.
                        if (player.ScorecardList != null && player.ScorecardList.size > 9) {
                            player.ScorecardList.forEachIndexed { i, score ->
                                if (i >= 9 ) {
                                    val hole = selectedList[1].Hole[i - 9]
                                    score.Par = hole.HolePar.toInt()
                                    score.holeName = hole.HoleName
                                    score.Serial = i + 1
                                    score.Penalty = 0
                                    score.Putting = 0
                                    score.Score = 0
                                    score.DA = 0
                                    score.FairwayId = hole.HoleId
                                    score.BranchId = selectedList[1].BranchId
                                    score.isAlter = false
                                }
                            }
                        }
                        val scores: MutableList<ResultGroupScore>? = player.ScorecardList
                        // A list of nine or fewer entries gets the in branch's holes appended,
                        // with Serial starting at 10. Example: a nine-hole branch yields serials
                        // 10 to 18.
                        if (scores != null && scores.size <= 9) {
                            scoreUpdateMode = 2
                            selectedList[1].Hole?.forEachIndexed { i, item ->
                                val score = ResultGroupScore().apply {
                                    Par = item.HolePar.toInt()
                                    holeName = item.HoleName
                                    Serial = i + 9 + 1
                                    Penalty = 0
                                    Putting = 0
                                    Score = 0
                                    DA = 0
                                    FairwayId = item.HoleId
                                    BranchId = selectedList[1].BranchId
                                    isAlter = false
                                }
                                scores.add(score)
                            }
                        }
                    }
                }
            }

            // Only the ResultGroupMatch is written locally here; a MatchScore leaves only through
            // the event.
            val save = RoundSaver(this)
            save.save(gm)
        }

        matchScore?.let { ms ->
            updateType = 1
            if (outBranchChanged) {
                // Same rebuild as the group path, using the string fields of HoleScore.
                ms.ScorecardList?.forEachIndexed { i, s ->
                    if (i < 9) {
                        val hole = selectedList[0].Hole[i]
                        s.Par = hole.HolePar
                        s.holeName = hole.HoleName
                        s.Serial = (i + 1).toString()
                        s.Penalty = "0"
                        s.Putting = "0"
                        s.Score = "0"
                        s.DA = "0"
                        // Copies more fields than the group path, including the track list, and
                        // raises updateType to 3.
                        if (inBranchChanged && !inHasScores) {
                            val ps = ms.ScorecardList[i + 9]
                            s.Penalty = ps.Penalty
                            s.Putting = ps.Putting
                            s.Score = ps.Score
                            s.DA = ps.DA
                            s.recordType = ps.recordType
                            s.isAlter = ps.isAlter
                            s.GE = ps.GE
                            s.GN = ps.GN
                            s.ClubsId = ps.ClubsId
                            s.ClubsType = ps.ClubsType
                            s.isInHole = ps.isInHole
                            s.uploadType = ps.uploadType
                            s.Oper = ps.Oper
                            s.TrackRecordList = ps.TrackRecordList
                            updateType = 3
                        }
                        s.FairwayId = hole.HoleId
                        s.BranchId = selectedList[0].BranchId
                        s.isAlter = false
                    }
                }
            }

            if (inBranchChanged) {
                scoreUpdateMode = 1
                if (selectedList.size <= 1) {
                    scoreUpdateMode = -1
                    for (i in 0 until ms.ScorecardList.size) {
                        if (ms.ScorecardList.size > 9) {
                            ms.ScorecardList.removeAt(9)
                        }
                    }
                } else {
                    // Unlike the group path, back entries are always dropped and recreated.
                    // scoreUpdateMode therefore ends at 2 whenever the list is non-null. Example:
                    // 18 entries are cut to nine, then nine new HoleScore entries with serials 10
                    // to 18 are appended.
                    val scores: MutableList<HoleScore>? = ms.ScorecardList
                    if (scores != null && scores.size > 9) {
                        for (i in 0 until scores.size) {
                            if (scores.size > 9) {
                                scores.removeAt(9)
                            }
                        }
                    }

                    if (ms.ScorecardList != null && ms.ScorecardList.size <= 9) {
                        scoreUpdateMode = 2
                    }

                    selectedList[1].Hole?.forEachIndexed { i, item ->
                        val score  = HoleScore().apply {
                            Par = item.HolePar
                            holeName = item.HoleName
                            Serial = ( i + 10).toString()
                            Penalty = "0"
                            Putting = "0"
                            Score = "0"
                            DA = "0"
                            FairwayId = item.HoleId
                            BranchId = selectedList[1].BranchId
                            isAlter = false
                        }
                        ms.ScorecardList.add(score)
                    }
                }
            }
        }

        // Subscribers receive both source objects, either of which may be null, plus the two codes
        // computed above.
        EventBus.getDefault().post(UpdateBranchEvent(groupMatch, matchScore, updateType, scoreUpdateMode))
    }
}
