/*
 * Function object that requests one match's info for a user id fixed at construction. When the
 * response is a ResultGroupMatch, it passes it with the match and its index to
 * PlayFragment.loadHolesOf.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.bean.ResultGroupMatch
import com.caldelio.helper.bean.ResultLoadMainPage

import app.callback2.LoadingOverListener

import app.api.MatchInfoRequest

/**
 * 请求某场比赛的信息
 */
internal class RefreshMatchCallback(
    private val userId: String,
    private val fragment: PlayFragment,
) : (ResultLoadMainPage.Matches, Int) -> Unit {

    override fun invoke(match: ResultLoadMainPage.Matches, index: Int) = fetchMatchInfo(match, index)

    private fun fetchMatchInfo(match: ResultLoadMainPage.Matches, index: Int) {
        val listener = LoadingOverListener { response -> onMatchInfo(fragment, match, index, response) }
        // Uses the stored userId rather than the fragment's current player, and passes an empty
        // final argument.
        MatchInfoRequest.getInstance().fetchMatchInfo(listener, userId, match.Id, "")
    }

    private companion object {

        private fun onMatchInfo(
            fragment: PlayFragment,
            matches: ResultLoadMainPage.Matches,
            index: Int,
            response: Any?,
        ) {
            // Any response that is not a ResultGroupMatch, null included, is dropped.
            if (response is ResultGroupMatch) {
                PlayFragment.loadHolesOf(fragment, response, matches, index)
            }
        }
    }
}
