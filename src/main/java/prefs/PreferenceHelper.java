package prefs;

import android.content.SharedPreferences;

import com.caldelio.Smarthelper.config.SmartHelperApplication;

/**
 * The app's SharedPreferences by name, for code that holds no Context of its own.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return SmartHelperApplication.getAppContext().getSharedPreferences(name, mode);
    }
}
