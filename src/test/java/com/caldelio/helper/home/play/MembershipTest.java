package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.HomeTabActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /** A new player is no member (nothing paid): the Play tab's main page says so, and the tab shows the membership banner. */
    @Test
    public void aNewPlayerIsNoMember() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "vip-1");
        server.table("users").add(user);
        HomeTabActivity home = PlayFragmentTest.openPlayTab("vip-1");
        View banner = home.findViewById(R.id.vip_banner);
        PlayFragmentTest.waitFor(() -> server.answeredAll() && banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
