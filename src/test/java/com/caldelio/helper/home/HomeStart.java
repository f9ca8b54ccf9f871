package com.caldelio.helper.home;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.welcome.WelcomeA;
import com.caldelio.common.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;

/** A returning user's start: the home with its four tabs (OlderHome.follow builds the screens its taps open). */
public final class HomeStart {

    private HomeStart() {
    }

    public static HomeTabActivity home(String playerId) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        Player me = new Player();
        me.Id = playerId;
        me.Mobile = "138000" + playerId;
        me.Name = "Player " + playerId;
        me.Sign = "";
        PlayerStore.save(app, me);
        return Robolectric.buildActivity(HomeTabActivity.class).setup().get();
    }

    /** An account on the server, as registering makes it (mobile and password to log in, the IM token of the login reply). */
    public static JsonObject account(ApiServer server, String playerId, String name, String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("Id", playerId);
        user.addProperty("Name", name);
        user.addProperty("Mobile", mobile);
        user.addProperty("Password", "pw" + playerId);
        user.addProperty("RongToken", "token" + playerId);
        server.table("users").add(user);
        return user;
    }

    /** A returning user's start at the launcher: WelcomeA checks the stored account's session with the server and opens the home. */
    public static HomeTabActivity launch(ApiServer server, String playerId) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("initGuide" + CommonUtils.getVersionCode(app), true).commit();
        SmartHelperApplication.privacyAgreed = true;
        JsonObject user = server.first("users", "Id", playerId);
        Player me = new Player();
        me.Id = playerId;
        me.Mobile = user.get("Mobile").getAsString();
        me.Password = user.get("Password").getAsString();
        PlayerStore.save(app, me);
        WelcomeA welcome = Robolectric.buildActivity(WelcomeA.class).setup().get();
        return OlderHome.follow(welcome, HomeTabActivity.class);
    }

    /** The first ListView in a view tree (a dialog whose list lies in its own layout). */
    public static android.widget.ListView listIn(android.view.View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = listIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's turn of a wheel by the given rows (positive: to later items): down, drag, up. */
    public static void roll(com.caldelio.common.components.WheelViewSP wheel, int rows) {
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long now = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 10, 1000 - rows * row, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 10, 1000 - rows * row, 0));
    }
}
