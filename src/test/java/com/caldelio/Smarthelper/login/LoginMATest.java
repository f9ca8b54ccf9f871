/*
 * Exercises each way the login screen signs a user in against the test server: password, SMS code,
 * a number shared by two accounts, registration, password reset and a simulated WeChat reply.
 * Tests seed rows through the ApiServer and open LoginMA through openLogin with privacy consent
 * already recorded. They fill fields, tap views through tap, and poll with await until the server
 * or the screen reacts. Success is read from the next started activity, the local PlayerStore or
 * the server's tables. While waiting, the tests peek at the next started activity, so the intent
 * stays queued for the getNextStartedActivity call that checks it.
 */
package com.caldelio.Smarthelper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.components.WXEntryActivity;
import com.caldelio.helper.home.HomeTabActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginMATest {

    /**
     * Polls for up to ten seconds of wall time and idles the main looper by 100 ms of virtual time
     * each round. On timeout it just returns, and the assertion that follows fails.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A tap as a person gives it: after the quick-tap guard's half second. */
    private static void tap(android.app.Activity screen, int id) {
        TestBackend.start();
        screen.findViewById(id).performClick();
        // Idling after the click runs the work the click posted before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a user row with a fresh id from the server plus the given number and password, then
     * opens a login screen.
     */
    private static LoginMA openLogin(ApiServer server, String mobile, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("Id", Long.toString(server.nextId()));
        user.addProperty("Mobile", mobile);
        user.addProperty("Password", password);
        server.table("users").add(user);
        return openLogin();
    }

    private static LoginMA openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // Consent is written both to the preferences and to the static flag, so the screen opens
        // as it would after an accepted privacy prompt.
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        LoginMA login = Robolectric.buildActivity(LoginMA.class,
                new Intent().putExtra("fromActivityKey", 200)).setup().get();
        // Every caller gets a screen whose agreement layout has already been tapped once.
        tap(login, R.id.layout_agreement);
        return login;
    }

    /** Mobile and password log in and open the home; a wrong password says so. */
    @Test
    public void passwordLoginOpensTheHome() {
        ApiServer server = TestBackend.start();
        LoginMA login = openLogin(server, "13800001601", "pw1601");
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800001601");
        ((EditText) login.findViewById(R.id.et_password)).setText("not it");
        tap(login, R.id.btn_next);
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast text is trimmed before it is compared with the string resource, so surrounding
        // whitespace does not matter.
        assertEquals(login.getString(R.string.login_password_wrong_tost), ShadowToast.getTextOfLatestToast().trim());

        ((EditText) login.findViewById(R.id.et_password)).setText("pw1601");
        tap(login, R.id.btn_next);
        // The wait only peeks, leaving the started intent for getNextStartedActivity, which
        // consumes it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Player stored = PlayerStore.load(login);
        assertEquals("13800001601", stored.Mobile);

        // the next login page remembers the account: a tap on it fills the number
        LoginMA again = Robolectric.buildActivity(LoginMA.class, new Intent().putExtra("fromActivityKey", 200)).setup().get();
        tap(again, R.id.layout_agreement);
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.layout_last_account).getVisibility());
        tap(again, R.id.layout_last_account);
        assertEquals("13800001601", ((EditText) again.findViewById(R.id.et_mobile)).getText().toString());
    }

    /** The remembered number, changed by hand, stays after a look at the user agreement. */
    @Test
    public void anEditedNumberStaysAfterReadingTheAgreement() {
        TestBackend.start();
        Player last = new Player();
        last.Id = "1661";
        last.Mobile = "13800001661";
        // The remembered account is saved directly with the "password" kind, so it appears without
        // any login having run.
        LastAccountStore.save(RuntimeEnvironment.getApplication(), last, "password");
        openLogin();
        org.robolectric.android.controller.ActivityController<LoginMA> screen = Robolectric.buildActivity(LoginMA.class,
                new Intent().putExtra("fromActivityKey", 200)).setup();
        LoginMA login = screen.get();
        tap(login, R.id.layout_agreement);
        tap(login, R.id.layout_last_account);
        EditText mobile = login.findViewById(R.id.et_mobile);
        assertEquals("13800001661", mobile.getText().toString());
        mobile.setText("13800001662");
        tap(login, R.id.tv_user_agreement);
        assertNotNull(shadowOf(login).getNextStartedActivity());
        // This lifecycle walk stands for coming back from the agreement screen. Afterwards the
        // field must still hold the hand-edited number, not the remembered one.
        screen.pause().stop().restart().start().resume();
        assertEquals("13800001662", mobile.getText().toString());
    }

    /** A number shared by two accounts: the login offers both; picking the other goes on as an SMS-code login to it. */
    @Test
    public void aSharedNumberSwitchesToThePickedAccount() {
        ApiServer server = TestBackend.start();
        LoginMA login = openLogin(server, "13800001641", "pw1641");
        JsonObject other = new JsonObject();
        other.addProperty("Id", "10001642");
        // This second row has an empty Mobile but the shared number as BindMobile, which makes the
        // login find two accounts for it.
        other.addProperty("Mobile", "");
        other.addProperty("BindMobile", "13800001641");
        server.table("users").add(other);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800001641");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw1641");
        tap(login, R.id.btn_next);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_layout) != null);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) picker.findViewById(R.id.list_layout)).getChildAt(1).performClick();
        picker.findViewById(R.id.btn_candidate_confirm).performClick();
        tap(login, R.id.btn_send_code);
        ((EditText) login.findViewById(R.id.et_password)).setText(codeSentTo(server, "13800001641"));
        tap(login, R.id.btn_next);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("10001642", PlayerStore.load(login).Id);
    }

    /** A code sent by SMS logs the number in. */
    @Test
    public void smsCodeLoginOpensTheHome() {
        ApiServer server = TestBackend.start();
        LoginMA login = openLogin(server, "13800001602", "pw1602");
        tap(login, R.id.layout_tab_sms);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800001602");
        tap(login, R.id.btn_send_code);
        await(() -> server.first("authCodes", "Mobile", "13800001602") != null);
        JsonObject code = server.first("authCodes", "Mobile", "13800001602");
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.et_password)).setText(code.get("Code").getAsString());
        tap(login, R.id.btn_next);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Presses the positive button of the newest android.app.AlertDialog. The register and reset
     * flows call it right after their send-code tap.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for a code row for the number and returns its Code. If none arrives within the await
     * limit, the lookup afterwards has no row to read and the call throws.
     */
    private static String codeSentTo(ApiServer server, String mobile) {
        await(() -> server.first("authCodes", "Mobile", mobile) != null);
        return server.first("authCodes", "Mobile", mobile).get("Code").getAsString();
    }

    /** Register: the number gets a code, the code and a password make the account, and the home opens. */
    @Test
    public void registeringANewNumberOpensTheHome() {
        ApiServer server = TestBackend.start();
        Intent home = register(server, "13800001612", "pw1612");
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("pw1612", server.first("users", "Mobile", "13800001612").get("Password").getAsString());
        // the new account is connected to IM with the token the server gave it
        assertEquals(server.first("users", "Mobile", "13800001612").get("RongToken").getAsString(), io.rong.imlib.RongIMClient.getInstance().getCurrentUserId());

        // the new account's profile: the signature editor opens on its empty signature
        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        String me = PlayerStore.load(tabs).Id;
        // The test waits until VooCache holds the main-page entry keyed by ResultLoadMainPage plus
        // the new user's Id before it switches to the me tab.
        await(() -> com.caldelio.common.utils.VooCache.get(tabs).getAsObject("ResultLoadMainPage" + me) != null);
        ((android.support.design.widget.BottomNavigationView) tabs.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        tap(tabs, R.id.cl_user);
        // The personal-settings screen is built from the intent that the tap on cl_user started.
        MineMPersonalSetA center = Robolectric.buildActivity(MineMPersonalSetA.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        tap(center, R.id.mine_personal_signature_row);
        // A freshly registered account has no signature, so the editor must open empty.
        assertEquals("", ((com.caldelio.common.widgets.CustomClearEditTextExtra) center.findViewById(R.id.change_personal_extra_data_edit)).getText().toString());
    }

    /** The login page's register: a code to the new number and a password make the account; returns the screen it opens. */
    public static Intent register(ApiServer server, String mobile, String password) {
        LoginMA login = openLogin();
        tap(login, R.id.bt_register);
        ((EditText) login.findViewById(R.id.phone_edit)).setText(mobile);
        tap(login, R.id.agreement_row);
        tap(login, R.id.send_code_button);
        // The code is waited for only after this confirmation dialog has been accepted.
        confirmDialog();
        String code = codeSentTo(server, mobile);
        // The code and password fields are filled only once register_button exists on the screen.
        await(() -> login.findViewById(R.id.register_button) != null);
        ((EditText) login.findViewById(R.id.phone_edit_2)).setText(code);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        tap(login, R.id.register_button);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Forgot password: a code to the number sets a new password. */
    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        ApiServer server = TestBackend.start();
        LoginMA login = openLogin(server, "13800001621", "old1621");
        tap(login, R.id.bt_forget_password);
        ((EditText) login.findViewById(R.id.login_edit)).setText("13800001621");
        tap(login, R.id.get_code);
        confirmDialog();
        String code = codeSentTo(server, "13800001621");
        // The code and new password are typed only once psw_edit exists on the screen.
        await(() -> login.findViewById(R.id.psw_edit) != null);
        ((EditText) login.findViewById(R.id.code_edit)).setText(code);
        ((EditText) login.findViewById(R.id.psw_edit)).setText("new1621");
        tap(login, R.id.confirm);
        // The wait ends when the server row's Password equals the new value.
        await(() -> "new1621".equals(server.first("users", "Mobile", "13800001621").get("Password").getAsString()));
        assertEquals("new1621", server.first("users", "Mobile", "13800001621").get("Password").getAsString());
    }

    /** WeChat login: the page asks WeChat through its SDK; WeChat's reply to the entry activity logs that account in and opens the home. */
    @Test
    public void weChatLoginOpensTheHome() {
        ApiServer server = TestBackend.start();
        LoginMA login = openLogin(server, "13800001609", "pw1609");
        // A package named com.tencent.mm with one signature is installed in the shadow package
        // manager, so the screen sees WeChat as present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        shadowOf(login.getPackageManager()).installPackage(weChat);
        tap(login, R.id.sys_img_saoyisao);
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "wx-union-1609";
        // WeChat's side is simulated by handing a fresh WXEntryActivity a SendAuth reply whose
        // code is wx-union-1609.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(reply);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server must afterwards hold a user whose UnionId equals the reply code.
        assertNotNull(server.first("users", "UnionId", "wx-union-1609"));
    }
}
