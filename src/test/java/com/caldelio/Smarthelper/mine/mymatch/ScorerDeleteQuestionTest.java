package com.caldelio.Smarthelper.mine.mymatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScorerDeleteQuestionTest {

    /** Me -> my matches (its title and back word) -> scorer on the second hole -> delete with the first player picked: the question names the player and the hole. */
    @Test
    public void deleteQuestionNamesThePlayerAndTheHole() {
        TestBackend.start().table("tourScores").clear();
        Player player = new Player();
        player.Id = "5808";
        player.Mobile = "13900005808";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        RuntimeEnvironment.getApplication().getSharedPreferences("caldelio_privacy", 0).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.cl_my_match).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();
        while (!MyMatchListActivity.class.getName().equals(toList.getComponent().getClassName())) {
            toList = shadowOf(home).getNextStartedActivity();
        }
        MyMatchListActivity list = Robolectric.buildActivity(MyMatchListActivity.class, toList).setup().get();
        assertEquals("我的赛事", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回", ((TextView) list.findViewById(R.id.title_back_tv)).getText().toString());

        list.findViewById(R.id.scan_button).performClick();
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(list).getNextStartedActivity()).create().get();
        scanner.handleDecodedText("VT501");
        DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.rb_stroke).performClick();
        ((EditText) login.findViewById(R.id.et_device_code)).setText("S001");
        login.findViewById(R.id.ok_btn).performClick();
        SelectHoleActivity select = Robolectric.buildActivity(SelectHoleActivity.class,
                ScorerFlowTest.waitFor(() -> shadowOf(login).getNextStartedActivity())).setup().get();
        LinearLayout out = select.findViewById(R.id.selecthole_out_holes);
        ScorerFlowTest.<View>waitFor(() -> out.getChildCount() > 0 ? out.getChildAt(0).findViewById(R.id.item_hole_column2) : null).performClick();
        select.findViewById(R.id.selecthole_btn_confirm).performClick();
        ScorerScoreActivity score = Robolectric.buildActivity(ScorerScoreActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        LinearLayout players = score.findViewById(R.id.ll_players_container);
        ScorerFlowTest.waitFor(() -> players.getChildCount() == 3);
        players.getChildAt(0).performClick();
        score.findViewById(R.id.iv_delete).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("确定删除张伟第2洞的成绩吗？", question.getText().toString());
    }
}
