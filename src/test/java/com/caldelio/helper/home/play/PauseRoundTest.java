package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.playball.group.CreateMatchV2Activity;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.utils.GpsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PauseRoundTest {

    /** The GPS stays on with a round's screen; the next test starts it afresh. */
    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /** A group round's hole map, left by back: the question's "pause" leaves the map and keeps the round open to take up again. */
    @Test
    public void backOnTheHoleMapPausesTheRound() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = PlayFragmentTest.openPlayTab("1707");
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        home.findViewById(R.id.iv_player_add).performClick();
        CreateMatchV2Activity adding = OlderHome.follow(home, CreateMatchV2Activity.class);
        ((EditText) adding.findViewById(R.id.et_player_name)).setText("Guest Wu");
        adding.findViewById(R.id.btn_add_player).performClick();
        adding.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.start();
        home.findViewById(R.id.tv_record_card).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        PlayFragmentTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecordMeasureA map = OlderHome.follow(home, RecordMeasureA.class);
        String matchId = ((ResultGroupMatch) map.getIntent().getSerializableExtra("match")).MatchId;

        map.findViewById(R.id.img_back).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        TextView pause = question.findViewById(R.id.Exit);
        assertEquals(map.getString(R.string.option_pause_exit), pause.getText().toString());
        assertTrue(((TextView) question.findViewById(R.id.Cancel)).getText().length() > 0);
        pause.performClick();
        assertTrue(map.isFinishing());
        assertEquals(1, server.first("groupMatches", "MatchId", matchId).get("Status").getAsInt());
    }
}
