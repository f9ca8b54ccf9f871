/*
 * Keeps one MyMatchItem in two stores: a VooCache entry keyed by the class's simple name, and the
 * private SharedPreferences file "my_match_cache" with each field under its own key. save writes
 * to both stores, and clear empties both. load reads the VooCache object first and rebuilds the
 * item from preferences only when that object is null. Callers get a shared instance from
 * getInstance and pass a Context on every call; a null context makes each method do nothing, and
 * load then returns null.
 */
package app.mymatch;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.common.utils.VooCache;

/**
 * 我的赛事缓存
 */

public class MyMatchCache {
    /**
     * The class has no fields, so every instance reads and writes the same two stores.
     */
    public MyMatchCache() {
    }

    /**
     * The instance is created when this holder class is first initialised, which is on the first
     * getInstance call or the first direct access to the holder.
     */
    public static class SingletonHolder {
        public static final MyMatchCache instance = new MyMatchCache();

        public static MyMatchCache get() {
            return instance;
        }
    }

    public static MyMatchCache getInstance() {
        return MyMatchCache.SingletonHolder.get();
    }

    /**
     * A null context or a null item returns silently, and neither store is touched.
     */
    public void save(Context context, MyMatchItem myMatchItem) {
        if (context == null) {
            return;
        }
        if (myMatchItem == null) {
            return;
        }
        // load and clear open the preferences file under this same name, so all three names must
        // stay identical.
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_match_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // load checks for MatchId with contains, so this key decides whether the preferences copy
        // is found at all.
        editor.putInt("MatchId", myMatchItem.MatchId);
        // Android treats putString with a null value as remove, so a null field comes back from
        // the preferences copy as "", not null.
        editor.putString("MatchName", myMatchItem.MatchName);
        editor.putString("CourseName", myMatchItem.CourseName);
        editor.putString("OutName", myMatchItem.OutName);
        editor.putString("InName", myMatchItem.InName);
        editor.putString("AuthToken", myMatchItem.AuthToken);
        editor.putString("DeviceCode", myMatchItem.DeviceCode);
        editor.putString("QRCode", myMatchItem.QRCode);

        editor.putInt("OutId", myMatchItem.OutId);
        editor.putInt("InId", myMatchItem.InId);
        editor.putInt("CourseId", myMatchItem.CourseId);
        editor.putInt("MatchRound", myMatchItem.MatchRound);
        editor.putInt("Status", myMatchItem.Status);
        editor.putInt("IsPair", myMatchItem.IsPair);

        editor.putLong("CreatedTime", myMatchItem.CreatedTime);

        editor.putString("MatchTime", myMatchItem.MatchTime);
        editor.putString("RoundDate", myMatchItem.RoundDate);
        editor.putString("BeginDate", myMatchItem.BeginDate);
        editor.putString("EndDate", myMatchItem.EndDate);
        editor.putString("TeeTime", myMatchItem.TeeTime);
        editor.putString("TeeName", myMatchItem.TeeName);
        editor.putString("StartHole", myMatchItem.StartHole);
        editor.putString("GroupName", myMatchItem.GroupName);
        editor.putString("PlayerNames", myMatchItem.PlayerNames);

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a load right after this sees the new values.
        editor.apply();

        // This copy is stored under the key that load reads first and clear removes.
        VooCache.get(context).put(MyMatchItem.class.getSimpleName(), myMatchItem);
    }

    /**
     * Removes the item from both stores, so load returns null. Does nothing when context is null.
     */
    public void clear(Context context) {
        if (context == null) {
            return;
        }
        // clear() drops every key in this preferences file, including any key that save does not
        // write.
        context.getSharedPreferences("my_match_cache", Context.MODE_PRIVATE).edit().clear().apply();
        VooCache.get(context).remove(MyMatchItem.class.getSimpleName());
    }

    public MyMatchItem load(Context context) {
        if (context == null) {
            return null;
        }
        // A non-null object here is returned as it is; the preferences copy is read only when this
        // lookup gives null.
        MyMatchItem m = (MyMatchItem) VooCache.get(context).getAsObject(MyMatchItem.class.getSimpleName());
        if (m != null) {
            return m;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_match_cache", Context.MODE_PRIVATE);
        // Without this check, an empty file would produce an item made entirely of defaults
        // instead of null.
        if (!sharedPreferences.contains("MatchId")) {
            return null;
        }
        MyMatchItem myMatchItem = new MyMatchItem();
        // Missing keys fall back to 0, "" or 0L; for example, an item saved with TeeName null
        // loads with TeeName "".
        myMatchItem.MatchId = sharedPreferences.getInt("MatchId", 0);
        myMatchItem.MatchName = sharedPreferences.getString("MatchName", "");
        myMatchItem.CourseName = sharedPreferences.getString("CourseName", "");
        myMatchItem.OutName = sharedPreferences.getString("OutName", "");
        myMatchItem.InName = sharedPreferences.getString("InName", "");
        myMatchItem.AuthToken = sharedPreferences.getString("AuthToken", "");
        myMatchItem.DeviceCode = sharedPreferences.getString("DeviceCode", "");
        myMatchItem.QRCode = sharedPreferences.getString("QRCode", "");

        myMatchItem.OutId = sharedPreferences.getInt("OutId", 0);
        myMatchItem.InId = sharedPreferences.getInt("InId", 0);
        myMatchItem.CourseId = sharedPreferences.getInt("CourseId", 0);
        myMatchItem.MatchRound = sharedPreferences.getInt("MatchRound", 0);
        myMatchItem.Status = sharedPreferences.getInt("Status", 0);
        myMatchItem.IsPair = sharedPreferences.getInt("IsPair", 0);

        myMatchItem.CreatedTime = sharedPreferences.getLong("CreatedTime", 0L);

        myMatchItem.MatchTime = sharedPreferences.getString("MatchTime", "");
        myMatchItem.RoundDate = sharedPreferences.getString("RoundDate", "");
        myMatchItem.BeginDate = sharedPreferences.getString("BeginDate", "");
        myMatchItem.EndDate = sharedPreferences.getString("EndDate", "");
        myMatchItem.TeeTime = sharedPreferences.getString("TeeTime", "");
        myMatchItem.TeeName = sharedPreferences.getString("TeeName", "");
        myMatchItem.StartHole = sharedPreferences.getString("StartHole", "");
        myMatchItem.GroupName = sharedPreferences.getString("GroupName", "");
        myMatchItem.PlayerNames = sharedPreferences.getString("PlayerNames", "");

        return myMatchItem;
    }
}
