/*
 * Runs after a match is created and opens play. When the fragment's play manager reports isZKOpen,
 * it builds an intent for PlayballFairwayActivityV2 from the nearby course and the selected
 * branches. Otherwise it delegates to PlayFragment.startPlay.
 */
package com.caldelio.helper.home.play

import android.content.Intent
import android.support.v4.app.FragmentActivity

import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2

/**
 * 比赛创建后的跳转
 */
internal class NavigateToPlay(
    private val fragment: PlayFragment,
    private val currentAct: FragmentActivity,
    private val matchId: String,
) : () -> Unit {

    override fun invoke() {
        if (PlayFragment.playManagerOf(fragment).isZKOpen) {
            val intent = Intent(currentAct, PlayballFairwayActivityV2::class.java)
            // A matchId that is not numeric is sent as -1. For example, "123" gives 123 and "abc"
            // gives -1.
            intent.putExtra("groupMatchId", matchId.toIntOrNull() ?: -1)
            intent.putExtra("isTrace", true)
            // Course id and name are null extras when the fragment has no nearby course.
            intent.putExtra("groupCourseId", PlayFragment.nearCourseOf(fragment)?.CourseId)
            intent.putExtra("groupCourseName", PlayFragment.nearCourseOf(fragment)?.CourseName)
            // Requires at least one selected branch. The first branch is sent as the front nine.
            intent.putExtra("groupOutBranchId", PlayFragment.selectedBranchesOf(fragment)[0].BranchId) // 前9洞
            intent.putExtra("groupOutBranchName", PlayFragment.selectedBranchesOf(fragment)[0].BranchName)
            // The back nine is added only when exactly two branches are selected.
            if (PlayFragment.selectedBranchesOf(fragment).size == 2) {
                intent.putExtra("groupInBranchId", PlayFragment.selectedBranchesOf(fragment)[1].BranchId) // 后9洞
                intent.putExtra("groupInBranchName", PlayFragment.selectedBranchesOf(fragment)[1].BranchName)
            }
            currentAct.startActivity(intent)
        } else {
            PlayFragment.startPlay(fragment, currentAct, matchId)
        }
    }
}
