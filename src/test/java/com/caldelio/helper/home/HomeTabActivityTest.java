/*
 * Starts the home for a stored player who has agreed to the privacy terms. It selects the Data,
 * Dynamic and Me items on the bottom bar and checks the pager follows each choice, then taps
 * settings on the Me tab. The bar and the pager must stay in step, with Play as page 0 and each
 * later tab one page further on.
 */
package com.caldelio.helper.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.home.me.MineSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    /** The home's bottom bar switches Play, Data, Dynamic and Me; the Me tab opens the settings. */
    @Test
    public void theBottomBarSwitchesTheFourTabs() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // Agreement is stored on disk and in the static flag before the home is built.
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        Player player = new Player();
        player.Id = "1701";
        player.Mobile = "13800001701";
        player.Name = "Home Tester";
        PlayerStore.save(app, player);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp_home_tab);
        BottomNavigationView bar = home.findViewById(R.id.bnv_home_tab);
        // The tabs are listed in pager order after Play. Item i of this array must land on page i
        // + 1: navigation_data gives 1 and navigation_me gives 3.
        int[] tabs = {R.id.navigation_data, R.id.navigation_dynamic, R.id.navigation_me};
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(tabs[i]);
            // The looper is idled so the page switch the selection posts is done before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, pager.getCurrentItem());
        }
        // The backend is started again so the settings tap begins against a fresh server.
        TestBackend.start();
        home.findViewById(R.id.tv_settings).performClick();
        // The settings screen is read as the first queued start, so no earlier tab may have
        // started an activity.
        assertEquals(MineSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
