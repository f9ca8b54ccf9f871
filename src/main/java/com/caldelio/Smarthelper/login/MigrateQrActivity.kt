package com.caldelio.Smarthelper.login

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.caldelio.helper.config.BaseA

class MigrateQrActivity : BaseA() {
    private lateinit var ivQr: ImageView
    private lateinit var tvCountdown: TextView
    private lateinit var btnRefresh: Button
    /** 重入保护：请求中屏蔽重复触发。 */
    private var requesting: Boolean = false
    /**
     * The running expiry timer, or null when none is active; it is shared by startCountdown, its
     * onFinish and onDestroy.
     */
    private final var countDownTimer: CountDownTimer? = null

    override fun onClick(v: View?) {
        // Only the back button is handled here; refresh has its own listener, set in onCreate.
        if (v != null && v.id == com.caldelio.Smarthelper.R.id.back_btn) {
            this.finish()
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(com.caldelio.Smarthelper.R.layout.activity_migrate_qr)
        this.title(com.caldelio.Smarthelper.R.string.f4_migrate_title)
        this.ivQr = this.findViewById<android.widget.ImageView>(com.caldelio.Smarthelper.R.id.iv_migrate_qr)
        this.tvCountdown = this.findViewById<android.widget.TextView>(com.caldelio.Smarthelper.R.id.tv_migrate_countdown)
        this.btnRefresh = this.findViewById<android.widget.Button>(com.caldelio.Smarthelper.R.id.btn_migrate_refresh)
        this.btnRefresh.setOnClickListener(android.view.View.OnClickListener { _: android.view.View -> this.requestQrCode() })
        this.requestQrCode()
    }

    override fun onDestroy() {
        // Cancelling stops later ticks from touching the views after destroy.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * 用当前账号资料（Id、UnionId、Password、机型）请求迁移码，成功后显示二维码.
     */
    private fun requestQrCode() {
        if (this.requesting) {
            return
        }
        val player: com.caldelio.Smarthelper.beans.Player? = app.account.PlayerStore.load(this.mContext)
        // A request needs an Id plus at least one of UnionId or Password; otherwise the screen
        // closes.
        if (player == null || player.Id.isNullOrEmpty()
            || (player.UnionId.isNullOrEmpty() && player.Password.isNullOrEmpty())) {
            com.caldelio.common.utils.ToastUtils.showToastResId(this.mContext, com.caldelio.Smarthelper.R.string.error_date__)
            this.finish()
            return
        }
        this.requesting = true
        this.tvCountdown.setText(this.getString(com.caldelio.Smarthelper.R.string.f28_gen_qr))
        val operate: app.account.IssueMigrateCodeRequest = app.account.IssueMigrateCodeRequest()
        val listener: app.callback2.LoadingOverListener = object : app.callback2.LoadingOverListener {
            override fun loadingOver(arg: kotlin.Any?) {
                // Cleared before any branch, so refresh works again whatever the reply.
                requesting = false
                val data: kotlin.String = arg as? String ?: return
                // SUC is tested first, so a reply containing it is treated as success even if it
                // also contains an error marker.
                if (data.contains("SUC")) {
                    showQrCode(data)
                } else if (data.contains("ERR.99")) {
                    com.caldelio.common.utils.ToastUtils.showToastResId(mContext, com.caldelio.Smarthelper.R.string.error_date__)
                    finish()
                } else if (data.contains("ERR.21")) {
                    com.caldelio.common.utils.ToastUtils.showToastResId(mContext, com.caldelio.Smarthelper.R.string.f28_need_pwd)
                } else {
                    com.caldelio.common.utils.ToastUtils.showToastResId(mContext, com.caldelio.Smarthelper.R.string.f28_qr_fail)
                }
            }
        }
        // A missing UnionId or Password is sent as an empty string, in the order Id, UnionId,
        // Password, device model.
        operate.getMessage(this.mContext, listener, *arrayOf<kotlin.String?>(player.Id, player.UnionId ?: "", player.Password ?: "", android.os.Build.MODEL))
    }

    /**
     * 解析 SUC 响应中的 Code，渲染 scanapp://migrate?c= 二维码并开始 60s 倒计时.
     */
    private fun showQrCode(data: kotlin.String) {
        var code: kotlin.String? = null
        try {
            val json: kotlin.collections.Map<*, *>? = Gson().fromJson<kotlin.collections.Map<*, *>>(data, kotlin.collections.Map::class.java)
            val codeObj = json?.get("Code")
            // A missing or non-string Code ends as null and is reported as a failure below.
            code = codeObj as? kotlin.String
        } catch (e: java.lang.Exception) {
            // 解析失败按无 Code 处理
        }
        if (code.isNullOrEmpty()) {
            com.caldelio.common.utils.ToastUtils.showToastResId(this.mContext, com.caldelio.Smarthelper.R.string.f28_qr_fail)
            return
        }
        val displayMetrics: android.util.DisplayMetrics = this.getResources().displayMetrics
        // Size example: at density 3.0 the cap is 840 px, and a 1080 px wide screen gives 669 px,
        // so the square side is 669.
        val maxSize: kotlin.Int = (280 * displayMetrics.density).toInt()
        val screenRatio = (displayMetrics.widthPixels * 0.62f).toInt()
        val sceneSize = screenRatio.coerceAtMost(maxSize)
        val qrBitmap = com.caldelio.helper.utils.QrCodeUtils.createQrCode("scanapp://migrate?c=" + code, sceneSize, sceneSize, null)
        // No countdown starts when encoding fails.
        if (qrBitmap == null) {
            com.caldelio.common.utils.ToastUtils.showToastResId(this.mContext, com.caldelio.Smarthelper.R.string.f28_qr_fail)
            return
        }
        this.ivQr.setImageBitmap(qrBitmap)
        app.util.ActionRegistry.getEventLogAction().getMessage(this.mContext, null, "2034.01")
        this.startCountdown()
    }

    private fun startCountdown() {
        // Cancels any prior timer, so repeated refreshes never run two at once.
        countDownTimer?.cancel()
        this.countDownTimer = object : android.os.CountDownTimer(60 * 1000, 1000) {
            override fun onTick(msUntilFinished: kotlin.Long) {
                // Integer division shows whole seconds; for example, 59995 ms shows 59.
                tvCountdown.setText(this@MigrateQrActivity.getString(com.caldelio.Smarthelper.R.string.f28_qr_countdown, (msUntilFinished / 1000L).toInt()))
            }

            override fun onFinish() {
                // Nulled so onDestroy does not cancel a finished timer; the image is cleared once
                // the 60 s window ends.
                countDownTimer = null
                ivQr.setImageBitmap(null as android.graphics.Bitmap?)
                tvCountdown.setText(this@MigrateQrActivity.getString(com.caldelio.Smarthelper.R.string.f28_qr_expired))
            }
        }.start()
    }
}
