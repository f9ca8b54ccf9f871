package com.caldelio.helper.home;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;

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
}
