/*
 * Persists the logged-in Player in VooCache under two keys: a Gson JSON string and a serialized
 * object stored under the class's simple name. load tries the JSON first, falls back to the
 * object, and writes a found object back as JSON so later loads take the JSON path. save writes
 * both keys and also hands the player to LastAccountStore, while clear removes both keys but
 * leaves LastAccountStore untouched. statusOf explains a failed load without writing anything.
 */
package app.account

import android.content.Context
import com.google.gson.Gson
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.Smarthelper.login.LastAccountStore
import com.caldelio.common.utils.Logger
import com.caldelio.common.utils.VooCache

/**
 * 用户信息持久化存储
 *
 * - save 同时写入 "Player_v2_json"（JSON，主）和 TAG（序列化对象，副），并同步 LastAccountStore
 * - clear 同时清除 "Player_v2_json" 和 TAG
 * - load 先读 JSON，失败再读 TAG；TAG 命中后自动回写到 "Player_v2_json"，下一次就是主路径命中
 */
object PlayerStore {
    /**
     * Key is the class's simple name ("Player"), so renaming the class would leave existing object
     * entries unread.
     */
    private val TAG = Player::class.java.simpleName
    private val gson = Gson()

    /** 只读诊断，不写入缓存：返回给定 player 与缓存文件对应的读取状态 */
    @JvmStatic
    fun getStatus(context: Context, player: Player?): String {
        val cache = VooCache.get(context)
        return statusOf(cache, player)
    }

    /** 根据 VooCache 和解析结果判定状态：ok / empty_identity / deserialize_fail / no_file */
    @JvmStatic
    fun statusOf(cache: VooCache, player: Player?): String {
        // A non-null player is "ok" when either Mobile or UnionId is non-empty, otherwise
        // "empty_identity".
        if (player != null) {
            if (!player.Mobile.isNullOrEmpty() || !player.UnionId.isNullOrEmpty()) {
                return "ok"
            }
            return "empty_identity"
        }
        // With no player, "no_file" means neither key has a file; any file present means it
        // existed but yielded no player, hence "deserialize_fail".
        val confirm = cache.file(PREF_PLAYER_JSON)
        val normal = cache.file(TAG)
        if (confirm == null && normal == null) {
            return "no_file"
        }
        return "deserialize_fail"
    }

    /** 读取保存的用户信息。旧格式命中时回写"Player_v2_json"，下次走主路径。 */
    @JvmStatic
    fun load(context: Context): Player? {
        val cache = VooCache.get(context)
        return loadFrom(cache) // 调用内部方法加载用户信息
    }

    /**
     * 缓存层实现
     *
     * 读取顺序：
     * 1) 主路径：读 "Player_v2_json"（JSON 存储）→ 命中直接返回
     * 2) 副路径：读 TAG 下的 Player 对象 → 命中后回写 JSON，下次主路径命中
     */
    @JvmStatic
    fun loadFrom(cache: VooCache): Player? {
        // 主路径：命中直接返回
        try {
            val json = cache.getAsString(PREF_PLAYER_JSON)
            if (!json.isNullOrEmpty()) { // 验证Json数据不为空
                // Gson returns null for a JSON "null" literal; that case falls through to the
                // object copy like an empty string does.
                val player = gson.fromJson(json, Player::class.java)
                if (player != null) { // 验证解析后的对象不为空
                    return player
                }
            }
        } catch (e: Exception) {
            // Parse errors are logged and swallowed so the object copy still gets a chance.
            Logger.errorLong("PlayerStore", "load json error ---> $e")
        }

        // 加载以对象形式保存的用户信息
        val legacyPlayer = try {
            // as? turns a stored value of another type into null, which is handled like a miss.
            cache.getAsObject(TAG) as? Player
        } catch (e: Exception) {
            Logger.errorLong("PlayerStore", "load legacy error ---> $e")
            null
        }

        // 自动修复
        if (legacyPlayer != null){
            // A failed migration is only logged; the legacy player is still returned, and the next
            // load retries the write-back.
            try{cache.put(PREF_PLAYER_JSON, gson.toJson(legacyPlayer))}
            catch(e : Exception){Logger.errorLong("PlayerStore", "migrate json error ---> $e")}
            return legacyPlayer
        }
        return null
    }

    /**
     * 保存用户信息；player 为 null 时清除。
     */
    @JvmStatic
    fun save(context: Context, player: Player?) {
        if (player == null) {
            clear(context) // 对象空则直接执行清理操作
            return
        }

        // 非空对象则执行存储操作
        val cache = VooCache.get(context)

        // 方式1：JSON 写入
        try {
            // A JSON write failure does not stop the object write, so load can still recover the
            // player through the fallback.
            cache.put(PREF_PLAYER_JSON, gson.toJson(player)) // 存储JSON对象
        } catch (e: Exception) {
            Logger.errorLong("PlayerStore", "save json error ---> $e")
        }

        // 方式2：对象写入
        cache.put(TAG, player)

        // 同步保存到 LastAccountStore
        LastAccountStore.save(context, player)
    }

    /** 清除保存的用户信息。与 save(null) 行为一致。 */
    @JvmStatic
    fun clear(context: Context) {
        val cache = VooCache.get(context)
        // Removes only the two cache keys; the copy saved in LastAccountStore stays.
        cache.remove(PREF_PLAYER_JSON)
        cache.remove(TAG)
    }

    private const val PREF_PLAYER_JSON = "Player_v2_json"
}
