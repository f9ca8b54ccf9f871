/*
 * A focusable, full-width popup built from the log-out layout. Its log-out button runs the
 * listener passed in, and its cancel button dismisses the popup.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.caldelio.Smarthelper.R;

/**
 * The log-out sheet of the old Me tab: its log-out button runs the given listener, cancel closes it.
 */
public class LogoutPopup extends PopupWindow {

    public LogoutPopup(Activity activity, View.OnClickListener logoutListener) {
        // The layout is inflated with no parent because the popup has no view hierarchy yet. The
        // final true makes the window focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_logout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Unlike cancel, the log-out button does not dismiss the popup here; only the given
        // listener runs.
        getContentView().findViewById(R.id.btn_popup_logout).setOnClickListener(logoutListener);
        getContentView().findViewById(R.id.btn_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
