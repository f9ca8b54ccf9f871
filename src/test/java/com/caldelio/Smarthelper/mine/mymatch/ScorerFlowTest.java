package com.caldelio.Smarthelper.mine.mymatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mymatch.MyMatchCache;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScorerFlowTest {

    static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        T v = value.get();
        while (v == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v = value.get();
        }
        return v;
    }

    /** Scanned match code + scorer number -> the match and its group are stored -> the start hole is picked -> the card opens. */
    @Test
    public void scorerLogsInAndPicksTheStartHole() {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class,
                new Intent().putExtra("QRCode", "VT501")).setup().get();
        ((EditText) login.findViewById(R.id.et_device_code)).setText("S001");
        login.findViewById(R.id.ok_btn).performClick();
        Intent toSelect = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(SelectHoleActivity.class.getName(), toSelect.getComponent().getClassName());
        MyMatchItem match = MyMatchCache.getInstance().load(app);
        assertEquals(501, match.MatchId);
        assertEquals(3, match.GroupList.get(0).Players.size());

        SelectHoleActivity select = Robolectric.buildActivity(SelectHoleActivity.class, toSelect).setup().get();
        LinearLayout out = select.findViewById(R.id.selecthole_out_holes);
        View firstHole = waitFor(() -> out.getChildCount() > 0
                ? ((LinearLayout) out.getChildAt(0)).findViewById(R.id.item_hole_column1) : null);
        firstHole.performClick();
        select.findViewById(R.id.selecthole_btn_confirm).performClick();
        Intent toScore = shadowOf(select).getNextStartedActivity();
        assertNotNull(toScore);
        assertEquals(ScorerCardScoreActivity.class.getName(), toScore.getComponent().getClassName());
        assertEquals("A1", toScore.getStringExtra("newStartHole"));
    }
}
