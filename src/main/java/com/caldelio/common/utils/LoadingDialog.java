/*
 * Keeps one inflated message layout and shows it inside a Dialog of the app's dialog style, which
 * is created on the first show and dropped on dismiss. Message text goes straight to the inflated
 * TextView, so it can be set before or after showing. Exceptions from showing and dismissing are
 * swallowed.
 */
package com.caldelio.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldelio.frame.R;

public class LoadingDialog {

	public Dialog dialog;
	public Context context;
	public View view;
	public TextView messageView;
	public OnDialogBackListener listener;

	/**
	 * The layout is inflated once here and reused by every Dialog this object builds.
	 */
	public LoadingDialog(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		messageView = view.findViewById(R.id.tv_dialog_message);
		
	}

	public void dismiss() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					// The dialog's context wraps the one passed in; unwrapping it shows whether
					// the owning Activity is finishing or destroyed, in which case dismissal is
					// skipped.
					Context c = ((ContextWrapper) dialog.getContext()).getBaseContext();
					if (c instanceof Activity) {
						Activity a = (Activity) c;
						if (!a.isFinishing() && !a.isDestroyed()) {
							dialog.dismiss();
						}
					} else {
						dialog.dismiss();
					}
				}
				// Cleared even when dismissal was skipped, so the next show builds a new Dialog.
				dialog = null;
			}
		} catch (Exception e) {
		}
	}
	
	public String getMessage(){
		if (messageView != null) {
			return messageView.getText().toString();
		}
		return "";
	}

	public boolean isShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	public void setMessageResId(int resId) {
		if (messageView != null) {
			messageView.setText(resId);
		}
	}
	
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	/**
	 * Only the first non-null listener is kept, and only once the dialog exists, so call this
	 * after show(); later calls are ignored.
	 */
	public void setOnDialogBackListener(OnDialogBackListener listener){
		if(this.listener!=null){
			return;
		}
		if(dialog!=null && listener!=null){
			this.listener = listener;
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
						LoadingDialog.this.listener.onDialogBack();
					}
					
					// Returning false leaves the key to default handling, so whether back also
					// closes the dialog depends on its cancelable setting.
					return false;
				}
			});
		}
	}
	
	public void show() {
        try {
            if (dialog == null) {
                dialog = new Dialog(context, R.style.dialog);
                dialog.setContentView(view);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception e) {
        }
    }
	
	 /**
	  * cancelable is applied only when this call creates the dialog; an existing dialog keeps the
	  * setting it was built with.
	  */
	 public void showCancelable(boolean cancelable) {
	        try {
	            if (dialog == null) {
	                dialog = new Dialog(context, R.style.dialog);
	                dialog.setContentView(view);
	                dialog.setCancelable(cancelable);
	            }
	            dialog.show();
	        } catch (Exception e) {
	        }
	    }

	public interface OnDialogBackListener{
		void onDialogBack();
	}
}
