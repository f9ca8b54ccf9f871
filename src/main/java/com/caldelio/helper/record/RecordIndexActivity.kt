/*
 * Serves as an entry screen for recording a score: it binds four views, hides the help icon, and
 * wires click listeners that open the video teaching list or one of two scoring modes. Both
 * scoring paths start MatchInfoA with an isTrack flag and a scoring_type code, then finish this
 * activity.
 */
package com.caldelio.helper.record

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.caldelio.helper.R
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.match.MatchInfoA
import com.caldelio.helper.match.video.VideoTeachingListActivity

class RecordIndexActivity : BaseA() {

    /**
     * Nullable because views are bound only in onCreate; the safe calls there skip a listener if a
     * lookup returns null.
     */
    private var trackScoringLayout: ConstraintLayout? = null
    private var simpleScoringLayout: ConstraintLayout? = null
    private var helpIcon: ImageView? = null
    private var videoTeachingIcon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_record_index)
        title(R.string.record_score)

        helpIcon = findViewById(R.id.iv_help_icon)
        videoTeachingIcon = findViewById(R.id.iv_video_teaching)
        trackScoringLayout = findViewById(R.id.cl_track_scoring)
        simpleScoringLayout = findViewById(R.id.cl_simple_scoring)

        helpIcon?.visibility = View.GONE

        videoTeachingIcon?.setOnClickListener { openVideoTeaching(it) }
        trackScoringLayout?.setOnClickListener { startTrackScoring(it) }
        simpleScoringLayout?.setOnClickListener { startSimpleScoring(it) }
    }

    private fun openVideoTeaching(view: View) {
        // No finish here, so pressing back returns to this menu.
        startActivity(Intent(this, VideoTeachingListActivity::class.java))
    }

    private fun startTrackScoring(view: View) {
        val intent = Intent(this, MatchInfoA::class.java)
        // Keys are plain strings, so renaming one breaks any reader still using the old key.
        intent.putExtra("isTrack", true)
        intent.putExtra("scoring_type", 2)
        startActivity(intent)
        // Finishing drops this menu from the back stack, unlike the video teaching path.
        finish()
    }

    private fun startSimpleScoring(view: View) {
        val intent = Intent(this, MatchInfoA::class.java)
        intent.putExtra("isTrack", false)
        intent.putExtra("scoring_type", 0)
        startActivity(intent)
        finish()
    }

}
