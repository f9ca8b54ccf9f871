package com.caldelio.helper.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.helper.home.me.MineSettingsActivity;

import org.robolectric.Robolectric;

import server.TestBackend;

/** The way a person reaches the older home NewHomeA and the screens behind its drawer and main page. */
public final class OlderHome {

    private OlderHome() {
    }

    /** The home (HomeTabActivity), its Me tab, the settings, five taps on the settings' title: the older home. */
    public static NewHomeA open() {
        return open(Robolectric.buildActivity(HomeTabActivity.class).setup().get());
    }

    /** From that home: its Me tab, the settings, five taps on the settings' title: the older home. */
    public static NewHomeA open(HomeTabActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MineSettingsActivity settings = tap(home, R.id.tv_settings, MineSettingsActivity.class);
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.tv_title).performClick();
        return follow(settings, NewHomeA.class);
    }

    /** Taps the drawer's row and returns the screen it opens. */
    public static <T extends Activity> T drawer(NewHomeA home, int row, Class<T> screen) {
        TestBackend.start();
        home.findViewById(R.id.info_icon_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.drawerFragment.getView().findViewById(row).performClick();
        return follow(home, screen);
    }

    /** Taps the view (the quick-tap guard reset first, as time passes between a person's taps) and returns the screen it opens. */
    public static <T extends Activity> T tap(Activity from, int view, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.start();
        from.findViewById(view).performClick();
        return follow(from, screen);
    }

    /** The screen of that class the activity started, built and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = TeamTestSupport.next(from, screen);
        if (next == null) throw new AssertionError(screen.getSimpleName() + " did not open");
        T shown = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }
}
