package com.caldelio.helper.home;

import android.app.Activity;
import android.content.Context;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.team.TeamTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;

/** A returning user's start (the home with its four tabs), and the screens its taps open. */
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

    /** The screen of that class which the activity started last, built as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, TeamTestSupport.next(from, screen)).setup().get();
    }
}
