/*
 * Lets the signed-in user bind a mobile number to the stored player, or rebind it when the intent
 * sets "rebind_mode", using an SMS code requested from the same screen. The send button validates
 * the number, may warn about reusing the old masked number, requests a code and starts a 60 second
 * countdown. The submit button validates again, asks for confirmation in rebind mode, then
 * branches on the text of the server reply. A success reply updates the stored player, and on
 * every exit path finishBinding decides whether to open the home screen before closing.
 */
package com.caldelio.Smarthelper.login

import app.account.BindPhoneRequest
import app.account.PhoneRebinder
import app.account.PlayerStore
import app.account.SendAuthCodeRequest
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.callback2.LoadingOverListener
import app.callback2.MessageFetcher
import com.google.gson.Gson
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.common.utils.AppDialog
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.home.HomeTabActivity
import app.util.ActionRegistry

/**
 * Screen state is read from three intent extras: "rebind_mode", "old_bind_mobile" and "source".
 * All three are read again on each use rather than cached.
 */
class BindPhoneActivity : BaseA() {

    private lateinit var etMobile: EditText
    private lateinit var etCode: EditText
    private lateinit var tvSend: TextView
    private lateinit var btnSubmit: Button
    /**
     * True while a code request is pending or the countdown runs. It blocks further send clicks
     * until a failure reply, the countdown finishing or onDestroy resets it.
     */
    private var sending = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Chooses between the "change" and the "bind" text variants. It can only be true in rebind
     * mode, and only when the stored player already has a Mobile.
     */
    private var hasBoundMobile = false
    /**
     * Holds the last number for which the reuse warning was shown. A second send with that same
     * number skips the warning.
     */
    private var lastMobile: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yhq_error_back)
        // This is computed once here, so later changes to the stored player do not switch the
        // screen between its change and bind texts.
        hasBoundMobile = isRebindMode()
                && !PlayerStore.load(mContext)?.Mobile.isNullOrEmpty()
        title(
            when {
                hasBoundMobile -> R.string.rebind_phone_title_change
                isRebindMode() -> R.string.rebind_phone_title_bind
                else -> R.string.bind_phone_title
            }
        )

        etMobile = findViewById(R.id.et_bind_mobile)
        etCode = findViewById(R.id.et_bind_code)
        tvSend = findViewById(R.id.tv_bind_send)
        btnSubmit = findViewById(R.id.btn_bind_submit)

        // Must run after the views are looked up, since it sets btnSubmit's text.
        refreshViews()

        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2035.01")

        tvSend.setOnClickListener { sendVerifyCode() }
        btnSubmit.setOnClickListener { doSubmit() }

        findViewById<TextView>(R.id.selectCarpio_hole_allSelect_cancel).setOnClickListener {
            skipBind()
        }
    }

    private fun refreshViews() {
        findViewById<TextView>(R.id.title).setText(
            when {
                hasBoundMobile -> R.string.rebind_phone_title_change
                isRebindMode() -> R.string.rebind_phone_title_bind
                else -> R.string.bind_phone_title
            }
        )
        findViewById<TextView>(R.id.bind_phone_tip_tv).text = when {
            hasBoundMobile -> getString(R.string.rebind_phone_desc_change, getOldBindMobile())
            isRebindMode() -> getString(R.string.rebind_phone_desc_bind, getOldBindMobile())
            else -> getString(R.string.bind_phone_desc)
        }
        btnSubmit.setText(
            when {
                hasBoundMobile -> R.string.rebind_phone_submit_change
                isRebindMode() -> R.string.rebind_phone_submit_bind
                else -> R.string.bind_phone_submit
            }
        )
        // In rebind mode, both phone_view and the skip control are hidden, so this screen offers
        // no skip there.
        if (isRebindMode()) {
            findViewById<View>(R.id.phone_view).visibility = View.GONE
            findViewById<View>(R.id.selectCarpio_hole_allSelect_cancel).visibility = View.GONE
        }
    }

    /**
     * Falls back to "-" when the extra is missing or empty. That value can never match the masked
     * pattern in isMaskedMatch, so the reuse warning is then never shown.
     */
    private fun getOldBindMobile(): String = intent.getStringExtra("old_bind_mobile").let {
        if (it.isNullOrEmpty()) "-" else it
    }

    private fun isRebindMode(): Boolean = intent.getBooleanExtra("rebind_mode", false)

    /**
     * A missing extra counts as "settings", so only an explicit "new_user" source leads on to
     * HomeTabActivity.
     */
    private fun getSource(): String = intent.getStringExtra("source") ?: "settings"

    /**
     * Each path that leaves the screen ends here: skip, back, a missing player and a successful
     * save.
     */
    private fun finishBinding() {
        if (getSource() == "new_user") {
            startActivity(Intent(this, HomeTabActivity::class.java))
        }
        finish()
    }

    /**
     * Only one code request can be in flight per countdown: sending is true from the moment a request
     * is sent until it fails, the 60 s timer finishes or the screen is destroyed.
     */
    private fun sendVerifyCode() {
        if (sending) return
        val mobile = etMobile.text.toString().trim()

        // Accepts exactly 11 digits starting with 1. For example, 13812345678 passes, while
        // 1381234567 (10 digits) shows the hint toast.
        if (!mobile.matches(Regex("^1\\d{10}$"))) {
            ToastUtils.showToastResId(mContext, R.string.mobile_hint)
            return
        }

        // The first send with a number matching the old masked one shows a warning instead of
        // sending. The warning's confirm calls back into this method, and since lastMobile now
        // equals the number, the request goes out.
        if (isRebindMode() && isMaskedMatch(mobile)
            && mobile != lastMobile) {
            lastMobile = mobile
            showRebindWarning()
            return
        }

        sending = true
        SendAuthCodeRequest().getMessage(mContext, object : LoadingOverListener {
            override fun loadingOver(o: Any?) {
                // On success, sending stays true so the countdown keeps blocking new requests. A
                // null reply clears the flag but shows no toast.
                if (o?.toString() != "SUC") sending = false
                if (o != null) {
                    val result = o.toString()
                    when {
                        // Any reply other than exactly "SUC" is treated as a failure, even if it
                        // contains "SUC".
                        result == "SUC" -> startCountDown()
                        result.contains("ERR.22") -> ToastUtils.showToastResId(
                            mContext,
                            R.string.code_bind
                        )
                        else -> ToastUtils.showToastResId(mContext, R.string.login_password_title)
                    }
                }
            }
        }, mobile, "bind")
    }

    // The old number arrives masked (e.g. 1xx****xxxx); compare the entered number in the same form.
    private fun isMaskedMatch(mobile: String): Boolean {
        // Example: a masked value of 138****5678 and the entry 13812345678 give "138" + "****" +
        // "5678", which matches. Entering 13912345678 does not match.
        val masked = getOldBindMobile()
        return (masked.matches(Regex("^1\\d{2}\\*{4}\\d{4}$"))
                && mobile.matches(Regex("^1\\d{10}$"))
                && mobile.substring(0, 3) + "****" + mobile.substring(7) == masked)
    }

    private fun showRebindWarning() {
        AppDialog.Builder(this)
            .setTitle(getString(R.string.rebind_phone_dialog_warning_title))
            .setMessage(getString(R.string.rebind_phone_dialog_warning_msg, getOldBindMobile()))
            .setCancelText(getString(R.string.login_dialog_cancel))
            .setConfirmText(getString(R.string.rebind_phone_dialog_warning_renew))
            .setConfirmAction {
                sendVerifyCode()
            }
            .show()
    }

    /**
     * Shows the first conflicting account from the response. If the response cannot be parsed, the
     * user is still asked before the override is submitted, without the account details.
     */
    private fun showConflictDialog(result: String) {
        try {
            // Gson parses the reply into a generic map. Only the first entry of ConflictAccounts
            // is used, and a missing list or entry leaves the name and login type null, giving
            // empty strings in the message.
            val map = Gson().fromJson(result, Map::class.java) as Map<*, *>
            val conflicts = (map["ConflictAccounts"] as? List<*>)?.firstOrNull() as Map<*, *>?
            val loginType = conflicts?.get("LoginType") as? String
            val accountName = conflicts?.get("Name") as? String
            // The second placeholder takes the WeChat label for "wechat", the password label for
            // "password", and stays empty for any other login type.
            val isWechat = loginType == "wechat"
            val wechatName = if (isWechat) getString(R.string.bind_phone_dialog_wechat) else
                if (loginType == "password") getString(R.string.phone_password) else ""
            AppDialog.Builder(this)
                .setTitle(getString(R.string.bind_phone_dialog_title))
                .setMessage(getString(R.string.bind_phone_dialog_msg, accountName ?: "", wechatName))
                .setCancelText(getString(R.string.login_dialog_cancel))
                .setConfirmText(getString(if (isRebindMode()) R.string.rebind_phone_dialog_confirm else R.string.bind_phone_dialog_confirm))
                .setConfirmAction { doSubmit("1", confirmOverride = true) }
                .show()
        } catch (e: Exception) {
            // This runs when parsing or the casts throw. It shows the same dialog with both
            // placeholders blank, so the override can still be confirmed.
            AppDialog.Builder(this)
                .setTitle(getString(R.string.bind_phone_dialog_title))
                .setMessage(getString(R.string.bind_phone_dialog_msg, "", ""))
                .setCancelText(getString(R.string.login_dialog_cancel))
                .setConfirmText(getString(if (isRebindMode()) R.string.rebind_phone_dialog_confirm else R.string.bind_phone_dialog_confirm))
                .setConfirmAction { doSubmit("1", confirmOverride = true) }
                .show()
        }
    }

    /**
     * This is the confirmation step every rebind passes through first. It carries the caller's
     * flag, so a conflict override ("1") is not lost on the way to submitBind.
     */
    private fun showRebindConfirm(confirmFlag: String, mobile: String) {
        AppDialog.Builder(this)
            .setTitle(getString(if (hasBoundMobile) R.string.rebind_phone_dialog_change_title else R.string.rebind_phone_dialog_bind_title))
            .setMessage(getString(if (hasBoundMobile) R.string.rebind_phone_dialog_change_msg else R.string.rebind_phone_dialog_bind_msg, getOldBindMobile(), mobile))
            .setCancelText(getString(R.string.login_dialog_cancel))
            .setConfirmText(getString(if (hasBoundMobile) R.string.rebind_phone_submit_change else R.string.rebind_phone_submit_bind))
            .setConfirmAction {
                // doSubmit reads the fields again, so edits made while the dialog was open are
                // what gets submitted.
                doSubmit(confirmFlag, confirmOverride = true)
            }
            .show()
    }

    private fun startCountDown() {
        // Cancels any earlier timer, so two timers never write to tvSend at once.
        countDownTimer?.cancel()
        sending = true
        tvSend.isEnabled = false
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(ms: Long) {
                // Integer division truncates, so 59,400 ms left shows as 59.
                tvSend.text = getString(R.string.send_again, (ms / 1000).toInt())
            }

            // Restores the send button and clears sending. This is the only reset of sending after
            // a successful request, apart from onDestroy.
            override fun onFinish() {
                sending = false
                countDownTimer = null
                tvSend.isEnabled = true
                tvSend.text = getString(R.string.send)
            }
        }.start()
    }

    private fun skipBind() {
        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2035.03")
        finishBinding()
    }

    /**
     * Called with no arguments from the submit button, and with confirmOverride = true from the
     * confirmation dialogs. The checks below run again on each call.
     */
    private fun doSubmit(confirmFlag: String = "", confirmOverride: Boolean = false) {
        val mobile = etMobile.text.toString().trim()
        val code = etCode.text.toString().trim()
        val player = PlayerStore.load(mContext)
        // With no stored player there is nothing to bind, so the screen closes as if skipped.
        if (player == null) {
            finishBinding()
            return
        }
        if (!mobile.matches(Regex("^1\\d{10}$")) || code.isEmpty()) {
            ToastUtils.showToastResId(mContext, R.string.login_verification_empty)
            return
        }
        // The request carries UnionId and Password, so a player with neither is stopped here with
        // a toast.
        if (player.UnionId.isNullOrEmpty() && player.Password.isNullOrEmpty()) {
            ToastUtils.showToastResId(mContext, R.string.check_password)
            return
        }

        if (isRebindMode() && !confirmOverride) {
            showRebindConfirm(confirmFlag, mobile)
            return
        }

        submitBind(confirmFlag, player, mobile, code)
    }

    private fun submitBind(confirmFlag: String, player: Player, mobile: String, code: String) {
        // Captured before the request is sent. handleBindResult uses it to decide whether to clear
        // the stored password.
        val isVr = !player.Password.isNullOrEmpty()
        val request: MessageFetcher = if (isRebindMode()) PhoneRebinder() else BindPhoneRequest()
        val mContext = this.mContext
        // These are sent as positional varargs: player id, mobile, code, confirm flag, then
        // UnionId and Password, with null replaced by "".
        val params = arrayOf(
            player.Id,
            mobile,
            code,
            confirmFlag,
            player.UnionId ?: "",
            player.Password ?: ""
        )

        request.getMessage(mContext, object : LoadingOverListener {
            override fun loadingOver(o: Any?) {
                // A non-String or null reply is ignored, leaving the screen unchanged.
                val result = o as? String ?: return

                // Matching uses contains and follows branch order, so a reply is handled by the
                // first code it contains.
                when {
                    // Must precede the plain "SUC" branch, since "SUC.02" also contains "SUC".
                    result.contains("SUC.02") -> {
                        showConflictDialog(result)
                    }

                    result.contains("SUC") -> {
                        saveBindResult(result, player, mobile)
                    }

                    result.contains("ERR.26") -> {
                        ToastUtils.showToastResId(mContext, R.string.login_password_title)
                    }

                    result.contains("ERR.25") -> {
                        ToastUtils.showToastResId(mContext, R.string.login_password_title)
                    }

                    result.contains("ERR.24") -> {
                        ToastUtils.showToastResId(mContext, R.string.login_password_title)
                    }

                    // The outcome depends on isVr: a player with a password has it cleared and
                    // saved, and any other player just gets an error toast.
                    result.contains("ERR.99") -> {
                        handleBindResult(player, isVr)
                    }

                    result.contains("ERR.03") -> {
                        ToastUtils.showToastResId(mContext, R.string.code)
                    }

                    result.contains("ERR.04") -> {
                        ToastUtils.showToastResId(mContext, R.string.player_mobile_registered)
                    }

                    else -> {
                        ToastUtils.showToastResId(mContext, R.string.bind_phone_toast_fail)
                    }
                }
            }
        }, *params)
    }

    private fun saveBindResult(result: String, player: Player, mobile: String) {
        try {
            val map = Gson().fromJson(result, Map::class.java) as Map<*, *>
            // BindMobile becomes "" when the reply has no string under that key.
            player.BindMobile = map["BindMobile"] as? String ?: ""
            // Gson decodes JSON numbers in a generic map as Double, hence the Number cast. Mobile
            // is replaced only when the flag is 1 and the player has no UnionId.
            if ((map["LoginNameChanged"] as? Number)?.toInt() == 1 && player.UnionId.isNullOrEmpty()) {
                player.Mobile = mobile
            }
            // If the parse throws, this save is skipped, but the event, toast and finish below
            // still run.
            PlayerStore.save(mContext, player)
        } catch (e: Exception) {
            // An unparsable response still counts as a successful bind.
        }

        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2035.02")
        ToastUtils.showToastResId(
            mContext,
            when {
                hasBoundMobile -> R.string.rebind_phone_toast_change
                isRebindMode() -> R.string.rebind_phone_toast_bind
                else -> R.string.bind_phone_toast
            }
        )
        finishBinding()
    }

    private fun handleBindResult(player: Player, isVr: Boolean) {
        if (!isVr) {
            ToastUtils.showToastResId(mContext, R.string.bind_phone_error_forbidden)
            return
        }

        // The stored password is set to empty and saved. The screen stays open, so the user can
        // try again.
        player.Password = ""
        PlayerStore.save(mContext, player)
        ToastUtils.showToastResId(mContext, R.string.bind_phone_error_clear)
    }

    override fun onClick(v: View?) {
        // The back button takes the skip path, so it logs the same skip event before finishing.
        if (v?.id == R.id.btn_back) skipBind()
    }

    override fun onDestroy() {
        // Cancels the timer so its callbacks no longer update tvSend after the screen is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        sending = false
        super.onDestroy()
    }
}
