/*
 * Seeds two stored 18-hole rounds for one player on the test backend and checks the career figures
 * that DataStaticsManager.loadStatics derives from them. The second half empties the rounds and
 * points the API at an address that does not answer, so the same figures must still come back.
 */
package com.caldelio.helper.home.data

import android.os.Looper
import app.account.PlayerStore
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.Smarthelper.career.bean.DataStaticsMainBean
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.TestBackend
import java.time.Duration

/** The Data tab's career figures are computed from the player's stored rounds; a failed load shows the last ones. */
@RunWith(RobolectricTestRunner::class)
class DataStaticsManagerTest {

    /**
     * Unconfined runs the coroutine on this thread up to its first suspension. The loop then idles
     * the main looper in 50 ms steps for up to 10 seconds so that posted work can finish, and
     * returns null if no result arrives in time.
     */
    private fun load(manager: DataStaticsManager): DataStaticsMainBean? {
        var bean: DataStaticsMainBean? = null
        GlobalScope.launch(Dispatchers.Unconfined) { bean = manager.loadStatics() }
        val end = System.currentTimeMillis() + 10000
        while (bean == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return bean
    }

    /** One 18-hole round: pars 4 except holes 3, 8, 12, 17 (par 3) and 5, 14 (par 5); [strokes, putts, fairway, gir] per hole. */
    private fun round(id: String, date: String, extra: Int): String {
        val holes = (1..18).joinToString(",") { h ->
            val par = if (h in listOf(3, 8, 12, 17)) 3 else if (h == 5 || h == 14) 5 else 4
            // The first extra holes each take one stroke over par. The pars above sum to 70, so
            // extra 2 scores 72 and extra 6 scores 76.
            val score = par + if (h <= extra) 1 else 0
            """{"Serial":"$h","Par":"$par","Score":"$score","Putting":"2","DA":"${if (h % 2 == 0) "1" else "-1"}","Gir":"${if (h > extra) "1" else "0"}"}"""
        }
        return """{"Match":{"Id":"$id","PlayerId":"p9","Date":"$date","CourseId":"c1"},"ScorecardList":[$holes]}"""
    }

    @Test
    fun careerFiguresComeFromTheStoredRounds() {
        val server = TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        PlayerStore.save(app, Player().apply { Id = "p9"; Mobile = "13800000009" })
        server.table("scorecards").clear() // the career tests before may have left rounds of p9
        for (body in listOf(round("r1", "20261201", 2), round("r2", "20261210", 6))) {
            val call = JsonParser.parseString(body).asJsonObject
            server.table("scorecards").add(com.google.gson.JsonObject().apply {
                addProperty("UserId", "p9"); add("Match", call["Match"]); add("ScorecardList", call["ScorecardList"])
            })
        }
        val bean = load(DataStaticsManager(app))!!
        assertEquals("2", bean.full_matches)
        // Least score is 72 and the mean is (72+76)/2 = 74.0. Par 3s take 12 strokes in the first
        // round and 13 in the second, where hole 3 is within extra 6, so 25/8 = 3.125 shows as
        // 3.1. Greens are hit on holes past extra, 16 + 12 = 28 of 36 (about 77.8), shown as 78.
        // Even holes carry DA 1, so 18 of 36 gives 50.
        assertEquals("72", bean.least_score)
        assertEquals("74.0", bean.avg_score)
        assertEquals("3.1", bean.avg_par3_score)
        assertEquals("78", bean.avg_gir)
        assertEquals("50", bean.avg_da)

        server.table("scorecards").clear()
        System.setProperty("api.base.url", "http://127.0.0.1:9/index.php?r=")
        try {
            assertEquals("74.0", load(DataStaticsManager(app))!!.avg_score)
        } finally {
            TestBackend.start()
        }
    }
}
