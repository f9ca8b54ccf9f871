/*
 * Shows centered toasts whose text is padded with a blank line above and below. Most methods reuse
 * one static Toast, changing its text in place, and schedule a shared runnable on a static Handler
 * that cancels it after 1000 ms, or 2500 ms for the long variant; showToast instead makes a fresh
 * Toast on each call.
 */
package com.caldelio.common.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	public static Toast toast;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, which
	 * is where hideRunnable will run.
	 */
	public static Handler handler = new Handler();
	public static Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable is posted only after toast has been assigned, so toast is set by the
			// time it runs.
			ToastUtils.getToast().cancel();
		}
	};

	public static Toast getToast() {
		return toast;
	}

	public static void showToast(Context context, int resId) {

		synchronized (Toast.class) {
			// This local Toast shadows the shared field, so it is never reused or cancelled by
			// hideRunnable and runs its full short duration.
			Toast toast = Toast.makeText(context, "\n" + context.getString(resId) + "\n", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public static void show(Context context, int textResId) {
		showToastResId(context, textResId);
	}

	public static void showToastResId(Context context, int textResId) {
		// Removing the pending cancel restarts the timer: two calls 600 ms apart keep the toast up
		// until 1000 ms after the second.
		handler.removeCallbacks(hideRunnable);
		StringBuilder toast_string = new StringBuilder();
		toast_string.append("\n").append(context.getString(textResId)).append("\n");
		if(toast!=null){
			toast.setText(toast_string.toString());
		}else{
			toast = Toast.makeText(context, toast_string.toString(), Toast.LENGTH_SHORT);
		}
		handler.postDelayed(hideRunnable, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastText(Context context, String text) {
		handler.removeCallbacks(hideRunnable);
		StringBuilder toast_string = new StringBuilder();
		toast_string.append("\n").append(text).append("\n");
		if(toast!=null){
			toast.setText(toast_string.toString());
		}else{
			toast = Toast.makeText(context, toast_string.toString(), Toast.LENGTH_SHORT);
		}
		handler.postDelayed(hideRunnable, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToastText(Context context, String text) {
		handler.removeCallbacks(hideRunnable);
		StringBuilder toast_string = new StringBuilder();
		toast_string.append("\n").append(text).append("\n");
		if(toast!=null){
			toast.setText(toast_string.toString());
			toast.setDuration(Toast.LENGTH_LONG);
		}else{
			// The shared toast is set to the long duration on every call here. Visible time
			// here comes from the 2500 ms cancel.
			toast = Toast.makeText(context, toast_string.toString(), Toast.LENGTH_LONG);
		}

		// Cancels after 2500 ms; calls within that time remove the pending cancel and schedule a
		// new one.
		handler.postDelayed(hideRunnable, 2500);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
