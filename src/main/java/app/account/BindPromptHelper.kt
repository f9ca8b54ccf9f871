/*
 * Shows a dialog asking the user to bind a phone number. It only appears for a stored player that
 * has a UnionId but neither a bound nor a login mobile, only when no "BadRoundKey" preference is
 * set, and at most once per calendar day. Each answer logs its own event code, and confirming
 * opens the bind-phone screen.
 */
package app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.scorecard3.ScoreCache
import app.util.ActionRegistry
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.login.BindPhoneActivity
import com.caldelio.common.utils.AppDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 检测有 UnionId 但未绑定手机号的账号，每天最多提示一次绑定。 */
object BindPromptHelper {

    @JvmStatic
    fun showBindPrompt(activity: Activity) {
        val player = PlayerStore.load(activity) ?: return
        if (player.UnionId.isNullOrEmpty()) return // 确保存在UnionId
        if (player.BindMobile.isNullOrEmpty()) { // 确保不存在绑定手机号
            if (player.Mobile.isNullOrEmpty()) { // 确保不存在登录手机号
                // 存在 BadRoundKey 记录时不提示
                val badRound = ScoreCache.getInstance().getPreferenceString(activity, "BadRoundKey", "")
                if (!badRound.isNullOrEmpty()) return
                // 每天最多提示一次
                val prefs = activity.getSharedPreferences("bind_prompt", Context.MODE_PRIVATE)
                // Locale.US keeps the yyyyMMdd digits ASCII whatever the device locale, so the
                // stored stamp compares equal to today's by plain string equality.
                val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
                if (prefs.getString("bind_prompt_last_date", "") == today) return
                // The day is saved with apply() before the dialog shows, so a second call the same
                // day returns at the check above even if the user never answered.
                prefs.edit().putString("bind_prompt_last_date", today).apply()
                ActionRegistry.eventLogAction.getMessage(activity, null, "2035.04")
                AppDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.binding_prompt_title))
                    .setMessage(activity.getString(R.string.binding_prompt_message))
                    .setCancelText(activity.getString(R.string.binding_ask_later))
                    .setConfirmText(activity.getString(R.string.binding_ask_now))
                    .setCancelAction {
                        onBindLater(activity)
                    }
                    .setConfirmAction {
                        openBindPhone(activity)
                    }
                    .show()
            }
        }
    }

    private fun onBindLater(activity: Activity) {
        ActionRegistry.eventLogAction.getMessage(activity, null, "2035.03")
    }

    /** 跳转绑定手机。 */
    fun openBindPhone(activity: Activity) {
        // The launch is tagged with source=prompt for BindPhoneActivity.
        activity.startActivity(Intent(activity, BindPhoneActivity::class.java).putExtra("source", "prompt"))
    }
}
