/*
 * Robolectric test that the player's level and coins reach the Me tab and the personal center. A
 * users row with Golden "300" is seeded and the Play tab is opened for that id. The test waits
 * until the main-page result is cached, switches to Me, then taps through to the personal center,
 * built from the recorded intent.
 */
package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MeTabFiguresTest {

    /** The main page the home loads carries the player's level and coins: the Me tab shows V1, the personal center the 300 coins. */
    @Test
    public void meTabShowsTheLevelAndThePersonalCenterTheCoins() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "coin-1");
        user.addProperty("Golden", "300");
        server.table("users").add(user);
        HomeTabActivity home = PlayFragmentTest.openPlayTab("coin-1");
        // The cache key is the bean's simple class name followed by the user id, here
        // "ResultLoadMainPagecoin-1".
        PlayFragmentTest.waitFor(() -> VooCache.get(home).getAsObject(ResultLoadMainPage.class.getSimpleName() + "coin-1") != null);

        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        TextView level = home.findViewById(R.id.tv_name_label);
        PlayFragmentTest.waitFor(() -> "V1".equals(level.getText().toString()));

        TestBackend.start();
        home.findViewById(R.id.cl_user).performClick();
        // getNextStartedActivity removes the recorded intent; it must name the personal center
        // before that screen is built from it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MineMPersonalSetA.class.getName(), next.getComponent().getClassName());
        MineMPersonalSetA center = Robolectric.buildActivity(MineMPersonalSetA.class, next).setup().get();
        // contains rather than equals, so other text may surround the 300.
        assertTrue(((TextView) center.findViewById(R.id.mine_wealth_golden)).getText().toString().contains("300"));
    }
}
