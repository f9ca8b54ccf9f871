/*
 * Opens the account picker for switching accounts, listing LoginSession's cached mobile accounts
 * and preselecting the row flagged IsSelf. Picking the current account, or cancelling, clears the
 * session. Picking any other account stores it with LoginSession.setUser and starts LoginMA.
 */
package com.caldelio.Smarthelper.login;

import android.app.Activity;
import android.content.Intent;

import com.caldelio.Smarthelper.R;
import java.util.List;
import java.util.Map;

import app.account.LoginSession;

public final class AccountSwitcher {

    /**
     * 读取缓存的账号列表并展示选择弹窗；选中其他账号时写入 session 并跳转到 LoginMA。
     */
    public static void showAccountPicker(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<Map<String, Object>> accounts = LoginSession.getMobileAccounts();
        // A null list ends quietly, and lists with fewer than two entries are also dropped inside
        // showAccountDialog.
        if (accounts == null) {
            return;
        }
        AccountDialogHelper.showAccountDialog(activity, R.string.text_switch_account, accounts,
                AccountDialogHelper.findSelfIndex(accounts),
                new AccountDialogHelper.OnAccountSelectListener() {
                    @Override
                    public void onAccountSelected(Map<String, Object> account) {
                        // Holds the parsed IsSelf flag of the chosen row; 1 or more means the
                        // current account, and a missing or non-numeric flag gives 0, so the row
                        // is treated as another account.
                        double toUserId = toDouble(account.get("IsSelf"));
                        if (toUserId >= 1) {
                            // 选择了当前账号，清除 session
                            LoginSession.clearSession();
                        } else {
                            // 用户选择了其他账号，写入session并跳转
                            LoginSession.setUser(account);
                            activity.startActivity(new Intent(activity, LoginMA.class));
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoginSession.clearSession();
                    }
                });
    }

    /**
     * Delegates to this class's parseDoubleSafe, which returns 0 for null or unparsable values,
     * the same as AccountDialogHelper's.
     */
    public static double toDouble(Object value) {
        return parseDoubleSafe(value);
    }

    public static double parseDoubleSafe(Object value) {
        if (value == null) return 0;
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (Exception e) {
            return 0;
        }
    }
}
