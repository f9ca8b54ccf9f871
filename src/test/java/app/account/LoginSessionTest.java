/*
 * Checks the static login state in LoginSession: the conversion of Gson-parsed ids to strings, the
 * one-shot reads of the chosen id, the pending flag and the token window, and that the account
 * picker list is kept only when there are several accounts.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The multi-account login state the password, SMS and WeChat logins share. */
public class LoginSessionTest {

    @Test
    public void aPickedAccountIdMatchesOnceAndGsonNumbersAreCut() {
        // The state is static, so the test resets it before relying on an empty session.
        LoginSession.resetSession();
        assertEquals("12345", LoginSession.toUserIdString(12345.0));
        // Both a double and its string form lose the trailing ".0".
        assertEquals("12", LoginSession.toUserIdString("12.0"));
        LoginSession.setUserId(12345.0);
        // A wrong id neither matches nor uses up the stored one; the right id matches once and
        // then no longer.
        assertFalse(LoginSession.checkUserId("999"));
        assertTrue(LoginSession.checkUserId("12345"));
        assertFalse(LoginSession.checkUserId("12345"));
    }

    @Test
    public void flagsAndTokenWindowAreReadOnce() {
        LoginSession.setPendingFlag();
        assertTrue(LoginSession.takePendingFlag());
        assertFalse(LoginSession.takePendingFlag());
        LoginSession.setTokenExpiry();
        assertTrue(LoginSession.consumeTokenValidity());
        assertFalse(LoginSession.consumeTokenValidity());
    }

    @Test
    public void onlySeveralAccountsAreKeptForThePicker() {
        Map<String, Object> one = new HashMap<>();
        one.put("UserId", 1.0);
        LoginSession.setAccounts("13800000001", "13800000001", Collections.singletonList(one));
        // A mobile number with a single account leaves no picker list.
        assertNull(LoginSession.getMobileAccounts());
        List<Map<String, Object>> two = Arrays.asList(one, new HashMap<String, Object>());
        LoginSession.setAccounts("13800000001", "13800000001", two);
        assertEquals(2, LoginSession.getMobileAccounts().size());
        // Clearing drops both the picker list and the chosen account.
        LoginSession.clearSession();
        assertNull(LoginSession.getMobileAccounts());
        assertNull(LoginSession.getAccount());
    }
}
