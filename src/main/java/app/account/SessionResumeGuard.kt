/*
 * Treats a response as an auth rejection when its text contains any of three error codes, and then
 * logs the user out. Logging out shows a toast, clears the player store and score preferences,
 * finishes all tracked activities, then opens the login screen.
 */
package app.account

import android.app.Activity
import android.content.Intent
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.login.LoginMA
import com.caldelio.common.utils.Logger
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.config.ActivityStack
import app.scorecard3.ScoreCache

/**
 * 回前台鉴权被拒时的统一处理：清除本地会话并跳转登录页。
 */
object SessionResumeGuard {
    private val REJECT_CODES = arrayOf(
        "R.800002.ERR.13",
        "R.800002.ERR.21",
        "R.800002.ERR.99"
    )

    /** 返回的 response 内容若包含上述任一错误码则视为鉴权被拒。 */
    @JvmStatic
    fun isRejectedResponse(returnResponse: Any?): Boolean {
        // Non-string responses never count as rejections; a code anywhere in the text does, e.g. a
        // body containing "R.800002.ERR.21".
        val text = returnResponse as? String ?: return false
        return REJECT_CODES.any { text.contains(it) }
    }

    /**
     * 清本地凭证 → 弹出提示 → 关闭所有页面并跳 [LoginMA]。
     * Activity 已结束时直接返回。
     */
    @JvmStatic
    fun forceLogout(activity: Activity) {
        // A finishing activity gets no toast, no clearing and no relaunch.
        if (activity.isFinishing) return
        Logger.error("SessionResumeGuard", "resume auth rejected, drop local session and back to login")
        ToastUtils.showToastResId(activity, R.string.session_expired)
        PlayerStore.clear(activity)
        ScoreCache.getInstance().run {
            // ScoreListMd5 is set to "0" rather than removed, unlike the other three keys.
            putPreference(activity, "ScoreListMd5", "0")
            removePreference(activity, "BadRoundKey")
            removePreference(activity, "RoundMatch")
            removePreference(activity, "FromBadBooleanKey")
        }
        ActivityStack.getInstance().finishAll()

        // Login is started after finishAll, so it is not among the activities that call finishes.
        activity.startActivity(
            Intent(activity, LoginMA::class.java)
                .putExtra("fromActivityKey", 200)
        )
    }
}
