/*
 * Builds and shows a modal account-picker dialog over an Activity, with one inflated row per
 * account map, a single selection and confirm/cancel buttons that report through
 * OnAccountSelectListener. showAccountDialog fills each row with bindAccountItem and keeps the
 * current choice in a one-element int array. The row click handlers and the confirm handler share
 * that array, and updateSelection redraws the rows from it. Rows are read by string keys such as
 * Name, LoginType, IsSelf, Logdate, IsVip and VipLimit. Numeric flags go through parseDoubleSafe,
 * so missing or malformed values count as 0.
 */
package com.caldelio.Smarthelper.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 账号列表弹窗工具
 */
public final class AccountDialogHelper {

    /**
     * Outcome callback: onAccountSelected gets the map at the selected index of the list passed
     * in. onCancel comes from the cancel button or, while the activity is not finishing, from a
     * back-press cancel.
     */
    public interface OnAccountSelectListener {
        void onAccountSelected(Map<String, Object> account);

        void onCancel();
    }

    /**
     * 显示账号列表弹窗（标题 + 列表 + 确定/取消）
     */
    public static void showAccountDialog(final Activity activity, int titleResId,
                                         List<Map<String, Object>> accounts, int selectedIndex,
                                         OnAccountSelectListener listener) {
        // With zero or one account there is nothing to choose, so no dialog is shown and the
        // listener is never called.
        if (accounts == null || accounts.size() < 2 || activity == null || activity.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_account_dialog_helper, null, false);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(titleResId);

        LinearLayout listLayout = (LinearLayout) dialogView.findViewById(R.id.list_layout);

        final ArrayList<View> itemViews = new ArrayList<>();
        // The one-element array lets the lambdas below change the choice. The requested index is
        // clamped into 0..size-1, so with three accounts 5 becomes 2 and -1 becomes 0.
        final int[] selected = { Math.max(0, Math.min(selectedIndex, accounts.size() - 1)) };

        for (int i = 0; i < accounts.size(); i++) {
            // listLayout is passed only for layout params with attachToRoot false, because addView
            // below attaches the row.
            View item = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_account_dialog_helper_2, listLayout, false);
            bindAccountItem(activity, item, accounts.get(i));
            final int index = i;
            // index is captured per row, and a click stores it in selected[0] and redraws every
            // row.
            item.setOnClickListener(v -> selectItem(selected, index, itemViews, v));
            itemViews.add(item);
            listLayout.addView(item);
        }

        // Marks the initial row before showing; without it no radio button would start checked
        // even though confirm would still return selected[0].
        updateSelection(itemViews, selected[0]);

        // 确定按钮
        dialogView.findViewById(R.id.btn_candidate_confirm)
                .setOnClickListener(v -> onConfirmClick(dialog, listener, accounts, selected, v));

        // 取消按钮
        dialogView.findViewById(R.id.btn_candidate_cancel)
                .setOnClickListener(v -> onCancelClick(dialog, listener, v));

        // Outside taps do not close the dialog; only the two buttons or a back press do.
        dialog.setCanceledOnTouchOutside(false);
        // Dialog.dismiss does not fire the OnCancelListener, so this path runs only for a real
        // cancel such as back, and onCancel is not reported twice.
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(activity, listener, dialogInterface));
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own background show. Width is
            // 82% of the screen, so 1080 px gives 885 px after the int cast.
            window.setBackgroundDrawable(new ColorDrawable(0));
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.82);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * 绑定单个账号列表项的数据显示（姓名、登录方式、日期、VIP 标签）
     */
    public static void bindAccountItem(final Activity activity, View item, Map<String, Object> account) {
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        TextView tvLoginType = (TextView) item.findViewById(R.id.tv_login_type);
        TextView tvLogdate = (TextView) item.findViewById(R.id.tv_logdate);
        TextView tvVip = (TextView) item.findViewById(R.id.tv_vip);

        // 用户名
        tvName.setText(String.valueOf(account.get("Name")));

        // 登录方式
        Object loginTypeObj = account.get("LoginType");
        // IsSelf wins over LoginType, so the current account shows the "this account" label
        // whatever its login type.
        double isSelf = parseDoubleSafe(account.get("IsSelf"));
        if (isSelf >= 1) {
            tvLoginType.setText(R.string.text_this_account);
        } else if ("wechat".equals(loginTypeObj)) {
            tvLoginType.setText(R.string.text_login_wechat);
        } else if ("password".equals(loginTypeObj)) {
            tvLoginType.setText(R.string.text_login_mobile_password);
        } else {
            // An unknown or missing login type hides the label.
            tvLoginType.setVisibility(View.GONE);
        }

        // 上次登录日期
        String logdate = account.get("Logdate") != null ? String.valueOf(account.get("Logdate")) : "";
        // Only the first ten characters (the yyyy-MM-dd part of a longer timestamp) are kept.
        // Shorter values, including the empty string used for a missing Logdate, are shown
        // unchanged.
        if (logdate.length() >= 10) {
            logdate = logdate.substring(0, 10);
        }
        tvLogdate.setText(activity.getString(R.string.text_last_login,
                logdate));

        // VIP 标签
        double isVip = parseDoubleSafe(account.get("IsVip"));
        String vipLimit = account.get("VipLimit") != null ?
                String.valueOf(account.get("VipLimit")) : "";
        // Locale.US keeps the digits ASCII. VipLimit is compared with this as a string, which
        // orders correctly only when VipLimit starts with the same zero-padded yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Active VIP needs the flag set and a limit of today or later. The full, untruncated
        // vipLimit string goes into the badge text.
        if (isVip >= 1 && vipLimit.length() >= 10 && vipLimit.compareTo(today) >= 0) {
            tvVip.setVisibility(View.VISIBLE);
            tvVip.setBackgroundResource(R.drawable.bg_vip_badge);
            tvVip.setTextColor(
                    activity.getResources().getColor(R.color.color_account_dialog_helper));
            tvVip.setText(activity.getString(R.string.text_account_dialog_helper_4, vipLimit));
        } else if (isVip >= 1) {
            tvVip.setVisibility(View.VISIBLE);
            tvVip.setBackgroundResource(R.drawable.bg_vip_badge_expired);
            tvVip.setTextColor(activity.getResources().getColor(R.color.color_account_dialog_helper_2));
            tvVip.setText(R.string.text_account_dialog_helper_5);
        }
    }

    /**
     * 更新各列表项的选中状态
     */
    public static void updateSelection(ArrayList<View> itemViews, int selectedIdx) {
        // Exactly one row is activated and checked when selectedIdx is in range; an out-of-range
        // index leaves every row unchecked.
        for (int i = 0; i < itemViews.size(); i++) {
            View item = itemViews.get(i);
            boolean sel = i == selectedIdx;
            item.setActivated(sel);
            RadioButton rb = (RadioButton) item.findViewById(R.id.rb_cand_pick);
            rb.setChecked(sel);
        }
    }

    /**
     * 查找 IsSelf >= 1 的账号索引，若无则返回 0
     */
    public static int findSelfIndex(List<Map<String, Object>> accounts) {
        // A null list, or one with no flagged account, falls back to row 0. If several rows are
        // flagged, the first one wins.
        if (accounts == null) return 0;
        for (int i = 0; i < accounts.size(); i++) {
            double self = parseDoubleSafe(accounts.get(i).get("IsSelf"));
            if (self >= 1) return i;
        }
        return 0;
    }

    /**
     * Parses the String form of the value, so Integer 1 and "1" both give 1.0. Null, non-numeric
     * text and any parse exception give 0, so an absent flag reads as not set.
     */
    public static double parseDoubleSafe(Object value) {
        if (value == null) return 0;
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores the index before redrawing so a later confirm returns this row.
     */
    public static void selectItem(int[] selected, int index, ArrayList<View> itemViews, View v) {
        selected[0] = index;
        updateSelection(itemViews, index);
    }

    public static void onConfirmClick(Dialog dialog, OnAccountSelectListener listener,
                               List<Map<String, Object>> accounts, int[] selected, View v) {
        // Dismisses before the callback, so the listener may open other UI without this dialog on
        // top.
        dialog.dismiss();
        listener.onAccountSelected(accounts.get(selected[0]));
    }

    public static void onCancelClick(Dialog dialog, OnAccountSelectListener listener, View v) {
        dialog.dismiss();
        listener.onCancel();
    }

    public static void onDialogCancel(Activity activity, OnAccountSelectListener listener,
                               DialogInterface dialogInterface) {
        // A back-press cancel is reported only while the activity is not finishing.
        if (!activity.isFinishing()) {
            listener.onCancel();
        }
    }
}
