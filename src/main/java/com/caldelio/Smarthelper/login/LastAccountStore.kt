/*
 * Keeps a single last-login record as one JSON string in a private SharedPreferences file: save
 * builds a LastAccount from a Player and overwrites the record, load parses it back, and clear
 * deletes it. Stored fields are a masked mobile, the UnionId as its String hashCode, and the raw
 * mobile only for password and sms_code logins. Tourist logins are never written.
 */
package com.caldelio.Smarthelper.login

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.common.utils.Logger
import kotlin.math.min

/**
 * “上次登录账号”本地记录（SharedPreferences + Gson）.
 *
 * <p>手机号脱敏保存；wechat 登录只保存 unionId 的 hashCode，不保存明文 unionId。</p>
 */
object LastAccountStore {

    /** 登录方式：wechat / password / sms_code / tourist */
    class LastAccount {
        var loginType: String = ""
        var maskedMobile: String = ""
        var nickName: String = ""
        var avatarUrl: String = ""
        /**
         * Empty when the Player had no UnionId.
         */
        var unionIdHash: String = ""
        var oriMobile: String = ""
        /**
         * Epoch milliseconds taken at save time.
         */
        var lastLoginTime: Long = 0
    }

    private const val PREF_NAME: String = "last_account"
    private const val KEY_ACCOUNT: String = "account_json"
    @JvmField
    val gson: Gson = Gson()

    fun getPreferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun load(context: Context): LastAccount? {
        return try {
            val json: String? = getPreferences(context).getString(KEY_ACCOUNT, null)
            // A missing or empty value gives null without parsing; malformed JSON throws, is
            // logged below and also gives null.
            if (json.isNullOrEmpty()) null else gson.fromJson(json, LastAccount::class.java)
        } catch (e: Exception) {
            Logger.errorLong("LastAccountStore", "load error ---> $e")
            null
        }
    }

    @JvmStatic
    fun clear(context: Context) {
        getPreferences(context).edit().remove(KEY_ACCOUNT).apply()
    }

    /**
     * 按 Player 推断登录方式后记录上次登录账号.
     */
    @JvmStatic
    fun save(context: Context, player: Player?) {
        save(context, player, null)
    }

    /**
     * 成功登录后记录上次登录账号；游客不记录.
     */
    @JvmStatic
    fun save(context: Context, player: Player?, loginType: String?) {
        if (player == null) return
        // Without an explicit type, a UnionId means wechat, otherwise a Mobile means password,
        // otherwise tourist.
        val type: String = loginType ?: when {
            !player.UnionId.isNullOrEmpty() -> "wechat"
            !player.Mobile.isNullOrEmpty() -> "password"
            else -> "tourist"
        }
        // An explicit "tourist" is skipped too, so any earlier record stays in place.
        if (type == "tourist") return
        try {
            val account: LastAccount = LastAccount().apply {
                this.loginType = type
            }
            // Falls back to BindMobile when Mobile is empty.
            account.maskedMobile = if (player.Mobile.isNullOrEmpty()) maskMobile(player.BindMobile) else maskMobile(player.Mobile)
            account.nickName = player.Name ?: ""
            account.avatarUrl = player.Icon ?: ""
            account.unionIdHash = if (player.UnionId.isNullOrEmpty()) "" else player.UnionId.hashCode().toString()
            account.oriMobile = if (type == "password" || type == "sms_code") (player.Mobile ?: "") else ""
            account.lastLoginTime = System.currentTimeMillis()
            // apply writes asynchronously and replaces the previous record.
            getPreferences(context).edit().putString(KEY_ACCOUNT, gson.toJson(account)).apply()
        } catch (e: Exception) {
            Logger.errorLong("LastAccountStore", "record error ---> $e")
        }
    }

    /**
     * 手机号脱敏：11位取前3后4，中间为 ****；其它长度取前3+****.
     */
    @JvmStatic
    fun maskMobile(mobile: String?): String {
        if (mobile.isNullOrEmpty()) return ""
        // For example, 13812345678 becomes 138****5678.
        if (mobile.length == 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7)
        }
        // Other lengths keep at most three leading digits: 12345 gives 123****, and 12 gives
        // 12****.
        return mobile.substring(0, min(3, mobile.length)) + "****"
    }
}
