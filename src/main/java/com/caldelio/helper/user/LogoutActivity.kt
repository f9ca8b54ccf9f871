/*
 * Shows a logout screen whose exit button opens a confirmation dialog. Confirming sends a logout
 * request through getLogoutAction. Only when its callback receives a null tip does the activity
 * clear local session data and move to the login screen. Cancelling, or a non-null tip, leaves the
 * user on this screen. The steps always run in order: button, dialog, request, cleanup,
 * navigation.
 */
package com.caldelio.helper.user

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.scorecard3.ScoreCache
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.login.LastAccountStore
import com.caldelio.Smarthelper.login.LoginMA
import com.caldelio.Smarthelper.login.getLogoutAction
import com.caldelio.helper.config.ActivityStack
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.home.HomeTabActivity

class LogoutActivity : BaseA() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_logout_activity)
        title(R.string.user_setting_change_password)
        findViewById<Button>(R.id.exitAccount).setOnClickListener { onExitClick(it) }
    }

    private fun onExitClick(v: View) {
        showLogoutDialog()
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.user_logout_confirm_title)
            .setMessage(R.string.user_logout_confirm_message)
            .setNegativeButton(R.string.dialog_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.logout) { dialog, _ ->
                dialog.dismiss()
                requestLogout()
            }
            .show()
    }

    private fun requestLogout() {
        // A null tip is treated as success. Any other tip skips onLogoutSuccess entirely, so no
        // local data is cleared.
        getLogoutAction().getMessage(this, { tip ->
            if (tip == null) onLogoutSuccess(tip)
        }, mPlayer.Id)
    }

    private fun onLogoutSuccess(o: Any?) {
        // Local state is cleared before navigating, so the login screen never sees the previous
        // account's cache or last-account entry.
        mVooCache.clear()
        LastAccountStore.clear(mContext)
        // ScoreListMd5 is overwritten with the string "0" rather than removed, unlike the three
        // keys below.
        ScoreCache.getInstance().putPreference(mContext, "ScoreListMd5", "0")
        ScoreCache.getInstance().removePreference(mContext, "BadRoundKey")
        ScoreCache.getInstance().removePreference(mContext, "RoundMatch")
        ScoreCache.getInstance().removePreference(mContext, "FromBadBooleanKey")

        val it = Intent(mContext, LoginMA::class.java)
        it.putExtra("fromActivityKey", 200)
        startActivity(it)
        finish()
        // Besides finishing this activity, ActivityStack is asked to finish HomeTabActivity,
        // leaving the login screen in front.
        ActivityStack.getInstance().finishActivity(HomeTabActivity::class.java)
    }

}
