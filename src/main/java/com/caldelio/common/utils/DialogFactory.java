/*
 * Builds a Dialog in the app's dialog style that holds the given view at the given gravity, sized
 * from the default display. Window attributes are read, changed and written back after the content
 * is set; the dialog is returned unshown.
 */
package com.caldelio.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caldelio.frame.R;

/**
 * 对话框工具类
 * 按屏幕宽高的比例设置对话框的宽度和高度，比例为0时不设置
 */
public class DialogFactory {

	public static Dialog createDialog(Activity mActivity, View v, int gravity, double widthPercent, double heightPercent) {

		Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setGravity(gravity);
		dialog.setContentView(v);

		Window window = dialog.getWindow();
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (widthPercent != 0) {
			// The product is truncated to int: a 1080-pixel-wide display with 0.75 gives a width
			// of 810.
			lp.width = (int) (display.getWidth() * widthPercent);
		}
		if (heightPercent != 0) {
			lp.height = (int) (display.getHeight() * heightPercent);
		}

		window.setAttributes(lp);
		return dialog;
	}

	/** createDialog under the name the date wheel calls; its show() fills the wheels, then shows the dialog */
	public static Dialog showDialog(Activity mActivity, View v, int gravity, double widthPercent, double heightPercent) {
		return createDialog(mActivity, v, gravity, widthPercent, heightPercent);
	}
}
