/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.caldelio.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @功能描述 软键盘工具类
 */

public class KeyboardUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // Hiding needs a window token, so when nothing has focus a new View built on the activity
        // is used to read it from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service makes the call a no-op.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(View edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED); // 强制显示键盘
        }
    }
}
