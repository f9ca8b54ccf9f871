/*
 * Settings screen that shows the account binding state, rows that depend on login, cache and
 * version actions, and a track-version choice. onCreate wires the views and reads the cache size
 * once. onResume reloads mPlayer from PlayerStore and redraws the account and login rows, so
 * changes made in the bind-phone or logout screens appear on return. The version and cache rows go
 * through the shared onClick, while the other rows use method references. Confirming an account
 * switch clears local score preferences, finishes every activity in ActivityStack and opens
 * LoginMA.
 */
package com.caldelio.helper.home.me

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.login.BindPhoneActivity
import com.caldelio.Smarthelper.login.LastAccountStore
import com.caldelio.Smarthelper.login.LoginMA
import com.caldelio.Smarthelper.login.MigrateQrActivity
import com.caldelio.common.utils.CommonUtils
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.config.ActivityStack
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.home.NewHomeA
import com.caldelio.helper.user.LogoutActivity
import com.caldelio.helper.utils.CacheUtils

import app.account.PlayerStore
import app.scorecard3.ScoreCache
import app.util.AppUpdater

// 设置页
class MineSettingsActivity : BaseA() {

    private lateinit var tvVersion: TextView // 版本检查文本
    private lateinit var tvCache: TextView // 缓存文本

    /**
     * Counts taps on the title. The fifth tap opens NewHomeA and resets the count to zero. There
     * is no time check, so the taps do not have to be quick.
     */
    private var titleClickCount = 0
    /**
     * Holds the value from CacheUtils.getCacheSize, read once in onCreate and set to 0 after
     * clearing. It is only compared with zero, to choose between the clear dialog and the
     * nothing-to-clean toast.
     */
    private var cacheSize: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_settings)
        title(R.string.mine_settings)
        titleView.setOnClickListener(::onTitleClick)
        tvVersion = findViewById(R.id.tv_version)
        tvCache = findViewById(R.id.tv_cache)
        // These two rows use the activity itself as listener and are handled in onClick below. The
        // other rows use method references.
        tvVersion.setOnClickListener(this)
        tvCache.setOnClickListener(this)
        findViewById<View>(R.id.tv_logout).setOnClickListener(::onLogoutClick)
        // Both are drawn here from the mPlayer present at create time, and drawn again in onResume
        // after mPlayer is reloaded.
        updateAccountInfo()
        updateLoginViews()
        findViewById<View>(R.id.bSwitchAccount).setOnClickListener(::onSwitchAccountClick)
        findViewById<View>(R.id.llazureus).setOnClickListener(::onTrackVersionClick)
        loadCacheSize()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so a login, logout or phone binding done in another screen
        // shows in the rows below.
        mPlayer = PlayerStore.load(mContext)
        updateAccountInfo()
        updateLoginViews()
    }

    private fun onTitleClick(v: View) {
        // Prefix increment, so the count reaches 5 on the fifth tap. Taps 1 to 4 do nothing and
        // tap 5 navigates.
        if (++titleClickCount == 5) {
            startActivity(Intent(this, NewHomeA::class.java))
            titleClickCount = 0
        }
    }

    private fun onLogoutClick(v: View) {
        startActivity(Intent(this, LogoutActivity::class.java))
    }

    private fun onSwitchAccountClick(v: View) {
        showConfirmDialog(R.string.switch_account, R.string.switch_account_or_not)
    }

    private fun onTrackVersionClick(v: View) {
        showTrackVersionDialog()
    }

    /**
     * When logged out, the Lol divider and the logout and migrate-QR rows are hidden and the migrate row loses
     * its click handler. Logging in attaches the handler again.
     */
    private fun updateLoginViews() {
        val loggedIn = mPlayer != null
        val visibility = if (loggedIn) View.VISIBLE else View.GONE
        findViewById<View>(R.id.llLol).visibility = visibility
        findViewById<View>(R.id.llLogout).visibility = visibility
        findViewById<View>(R.id.llMigrateQr).visibility = visibility
        val migrateRow = findViewById<View>(R.id.llMigrateQr)
        if (loggedIn) {
            migrateRow.setOnClickListener(::onMigrateQrClick)
        } else {
            migrateRow.setOnClickListener(null)
            // Setting a listener marks a view clickable, and clearing the listener does not undo
            // that, so clickable is turned off explicitly.
            migrateRow.isClickable = false
        }
    }

    private fun updateAccountInfo() {
        val divider = findViewById<View>(R.id.llDivider)
        val accountTitle = findViewById<TextView>(R.id.mine_settings_account_title)
        val accountValue = findViewById<TextView>(R.id.mine_settings_account_value)
        val arrow = findViewById<View>(R.id.mine_settings_account_arrow)
        // The null-safe calls make this flag false when mPlayer is null, so a logged-out user gets
        // the whole account section hidden below.
        val hasWechat = !mPlayer?.UnionId.isNullOrEmpty()
        val hasWechatBinding = mPlayer != null && hasWechat
        val hasPhoneMobile = !mPlayer?.Mobile.isNullOrEmpty()
        val hasPhoneBindMobile = !mPlayer?.BindMobile.isNullOrEmpty()
        // Either phone field counts as bound. For example, an empty Mobile with a set BindMobile
        // still gives true.
        val hasPhoneBinding = when {
            mPlayer == null -> false
            hasPhoneMobile || hasPhoneBindMobile -> true
            else -> false
        }
        // With neither WeChat nor phone bound, the divider, title, value and arrow are all hidden
        // and no click handling is set up.
        if (!hasWechatBinding && !hasPhoneBinding) {
            divider.visibility = View.GONE
            accountTitle.visibility = View.GONE
            accountValue.visibility = View.GONE
            arrow.visibility = View.GONE
            return
        }
        divider.visibility = View.VISIBLE
        accountTitle.visibility = View.VISIBLE
        accountValue.visibility = View.VISIBLE
        // BindMobile is shown as stored when present. Otherwise Mobile is passed through
        // LastAccountStore.maskMobile. The result feeds both the bound-phone text and the rebind
        // extra.
        val bindMobile: String? = if (hasPhoneBindMobile) mPlayer?.BindMobile else LastAccountStore.maskMobile(mPlayer?.Mobile)
        val values = mutableListOf<String>()
        values += if (hasWechatBinding) getString(R.string.mine_settings_wechat_bound) else getString(R.string.mine_settings_wechat_unbound)
        values += if (hasPhoneBinding) {
            getString(R.string.mine_settings_phone_bound, bindMobile)
        } else {
            getString(R.string.mine_settings_phone_unbound)
        }
        // Example: WeChat bound and no phone gives the wechat-bound text, then " · ", then the
        // phone-unbound text. The branch below then turns the row into a bind-phone entry with an
        // arrow.
        accountValue.text = values.joinToString(" · ")
        if (!hasPhoneBinding) {
            accountValue.isClickable = true
            arrow.visibility = View.VISIBLE
            accountTitle.setText(R.string.mine_settings_phone_bind_title)
            accountValue.setOnClickListener(::onBindPhoneClick)
        } else if (hasPhoneBinding) {
            accountValue.isClickable = true
            arrow.visibility = View.VISIBLE
            // Uses the rebind title when the login Mobile is set, and the partial title when only
            // BindMobile is set.
            accountTitle.setText(if (hasPhoneMobile) R.string.mine_settings_phone_rebind_title else R.string.mine_settings_phone_rebind_partial_title)
            // Passes the shown number, which may be masked, as old_bind_mobile.
            accountValue.setOnClickListener { onRebindPhoneClick(it, bindMobile) }
        } else {
            accountValue.setOnClickListener(null)
            accountValue.isClickable = false
            arrow.visibility = View.GONE
            accountTitle.setText(R.string.mine_settings_wechat_unbind_title)
        }
    }

    private fun onMigrateQrClick(v: View) {
        startActivity(Intent(this, MigrateQrActivity::class.java))
    }

    private fun onBindPhoneClick(v: View) {
        startActivity(Intent(this, BindPhoneActivity::class.java).putExtra("source", "settings"))
    }

    private fun onRebindPhoneClick(v: View, oldBindMobile: String?) {
        startActivity(
            Intent(this, BindPhoneActivity::class.java)
                .putExtra("source", "settings")
                .putExtra("rebind_mode", true)
                .putExtra("old_bind_mobile", oldBindMobile)
        )
    }

    private fun loadCacheSize() {
        // Not refreshed in onResume, so the size stays as read at creation until a clear sets it
        // to 0.
        cacheSize = CacheUtils.getCacheSize(mContext)
    }

    override fun onClick(v: View) {
        // BaseA's handling runs first. Then the two rows registered in onCreate are matched by
        // reference.
        super.onClick(v)
        when {
            v == tvVersion -> {
                // 处理版本检查点击事件
                if (CommonUtils.isNetworkAvailable(mContext)) {
                    mProgressDialog.setMessage(resources.getString(R.string.checking_new_version))
                    mProgressDialog.show()
                    AppUpdater(
                        mContext
                    ).checkUpdate(mProgressDialog)
                } else {
                    ToastUtils.showToastResId(mContext, R.string.network_failure_please_try_again)
                }
            }
            v == tvCache -> {
                // 处理缓存清理点击事件
                if (cacheSize > 0) {
                    showClearCacheDialog()
                } else {
                    ToastUtils.showToastText(
                        mContext,
                        CommonUtils.getStringResource(mContext, R.string.no_cache_to_clean)
                    )
                }
            }
        }
    }

    private fun showClearCacheDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.clear_cache)
            .setMessage(R.string.clear_cache_or_not)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.string_mac_ok) { dialog, _ ->
                dialog.dismiss()
                // cacheSize is zeroed without reading it again, so a later tap reports nothing to
                // clean until the activity is created again.
                CacheUtils.clearAppCache(mContext)
                cacheSize = 0
                ToastUtils.showToastText(
                    mContext,
                    CommonUtils.getStringResource(mContext, R.string.cache_had_cleaned)
                )
            }
            .show()
    }

    private fun showConfirmDialog(titleId: Int, messageId: Int) {
        AlertDialog.Builder(this)
            .setTitle(titleId)
            .setMessage(messageId)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.string_mac_ok) { dialog, _ ->
                dialog.dismiss()
                // Before leaving, this clears mVooCache, sets ScoreListMd5 to "0" and removes
                // three round-related preference keys.
                mVooCache.clear()
                ScoreCache.getInstance().putPreference(mContext, "ScoreListMd5", "0")
                ScoreCache.getInstance().removePreference(mContext, "BadRoundKey")
                ScoreCache.getInstance().removePreference(mContext, "RoundMatch")
                ScoreCache.getInstance().removePreference(mContext, "FromBadBooleanKey")
                // All activities in ActivityStack are finished, then LoginMA is started with
                // fromActivityKey 200.
                ActivityStack.getInstance().finishAll()
                val intent = Intent(mContext, LoginMA::class.java)
                intent.putExtra("fromActivityKey", 200)
                startActivity(intent)
            }
            .show()
    }

    private fun showTrackVersionDialog() {
        // The choice is kept in the "login" preferences under personal_track_use_classic. It
        // defaults to false, meaning the new version.
        val sp = getSharedPreferences("login", MODE_PRIVATE)
        val useClassic = sp.getBoolean("personal_track_use_classic", false)
        val options = arrayOf("新版本（推荐）", "经典版本")
        // Index 0 is the new (recommended) version and index 1 is the classic one, so the stored
        // boolean selects the checked item.
        val selected = if (useClassic) 1 else 0
        AlertDialog.Builder(this)
            .setTitle(R.string.setting_personal_track_version)
            .setSingleChoiceItems(options, selected) { dialog, which ->
                val chooseClassic = which == 1
                // apply writes asynchronously. Tapping an item saves and dismisses at once, while
                // Cancel leaves the stored value unchanged.
                sp.edit().putBoolean("personal_track_use_classic", chooseClassic).apply()
                dialog.dismiss()
                val tip = if (chooseClassic) "已切换为经典版本" else "已切换为新版本"
                ToastUtils.showToastText(mContext, tip)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
