package com.caldelio.Smarthelper.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.caldelio.helper.config.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InOrUnstallReceiverTest {

    /** An update of this app resets the login flag; a locale change clears the user data and closes the open screens. */
    @Test
    public void packageReplacedAndLocaleChanged() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        login.edit().putBoolean("booleanKey", true).putBoolean("updatebooleanKey", false).commit();

        // Robolectric registers a manifest receiver with one of its intent filters: the package
        // broadcast is handed to the receiver directly.
        new InOrUnstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertFalse(login.getBoolean("booleanKey", true));

        Activity open = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.getInstance().addActivity(open);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getBoolean("updatebooleanKey", false));
        assertTrue(open.isFinishing());
    }
}
