/*
 * Function object called with a match and its list index. It requests that match's info and, when
 * the response is a ResultGroupMatch, passes it with the match and index to
 * PlayFragment.loadHolesOf.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.bean.ResultGroupMatch
import com.caldelio.helper.bean.ResultLoadMainPage

import app.callback2.LoadingOverListener

import app.api.MatchInfoRequest

/**
 * 请求比赛信息，返回ResultGroupMatch时交给PlayFragment处理
 */
internal class LoadMainPageMatchCallback(
    private val fragment: PlayFragment,
) : (ResultLoadMainPage.Matches, Int) -> Unit {

    override fun invoke(match: ResultLoadMainPage.Matches, index: Int) = fetchMatchInfo(match, index)

    private fun fetchMatchInfo(match: ResultLoadMainPage.Matches, index: Int) {
        val listener = LoadingOverListener { response -> onMatchInfo(fragment, match, index, response) }
        // The user id is read from the fragment's player at call time and is an empty string when
        // there is no player.
        MatchInfoRequest.getInstance().fetchMatchInfo(listener, fragment.player?.Id ?: "", match.Id, "")
    }

    private companion object {
        private fun onMatchInfo(
            fragment: PlayFragment,
            match: ResultLoadMainPage.Matches,
            index: Int,
            response: Any?,
        ) {
            // Any other response, including null, is ignored, so nothing is loaded for that index.
            if (response is ResultGroupMatch) {
                PlayFragment.loadHolesOf(fragment, response, match, index)
            }
        }
    }
}
