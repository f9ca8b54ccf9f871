package com.caldelio.Smarthelper.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeATest {

    static {
        TestBackend.start();
    }

    /** A first start: the launcher shows the consent dialog; agreeing stores consent and leads on to the guide. */
    @Test
    public void firstStartAsksConsentThenGoesToTheGuide() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SmartHelperApplication);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WelcomeA.class.getName(), info.activityInfo.name);

        Activity welcome = Robolectric.buildActivity(WelcomeA.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.privacy_text);
        assertTrue(text.getText().toString().contains(app.getString(R.string.app_privacy_tips2)));
        assertFalse(SmartHelperApplication.privacyAgreed);

        dialog.findViewById(R.id.dialog_left_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SmartHelperApplication.privacyAgreed);
        assertNotNull(welcome.findViewById(R.id.ll_loading));

        // the logo animation runs out, then the first start goes to the guide
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(InitGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** Refusing closes the splash and stores nothing. */
    @Test
    public void refusingConsentClosesTheApp() {
        Activity welcome = Robolectric.buildActivity(WelcomeA.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_right_button).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE)
                .getBoolean("caldelio_privacy_key", false));
    }
}
