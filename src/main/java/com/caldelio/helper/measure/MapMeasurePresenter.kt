/*
 * Reads the course id from the launching intent, loads the locally cached branch data for that
 * course and starts with outBranchId and inBranchId; both id getters return an empty string when
 * no id was passed.
 */
package com.caldelio.helper.measure

import com.caldelio.helper.match.BranchCacheHelper
import com.caldelio.helper.play.record.abs.HoleContract
import com.caldelio.helper.play.record.action.HoleMapPresenter

class MapMeasurePresenter(view: HoleContract.View<*>?) : HoleMapPresenter(view) {

    private var courseId: String? = null

    override fun getIntentData() {
        val intent = activity.intent
        // Null when the intent carries no "courseId" extra.
        courseId = intent.getStringExtra("courseId")

        BranchCacheHelper.newInstance().getLocalBranch(courseId)
        start(outBranchId, inBranchId)
    }

    override fun getCourseId(): String {
        // An empty string is returned in place of null so callers always get a String.
        return courseId ?: ""
    }

    override fun onCourseId(): String {
        return courseId ?: ""
    }
}
