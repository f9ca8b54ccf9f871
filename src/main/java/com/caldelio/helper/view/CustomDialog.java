/*
 * Wraps a Dialog with a title, message and confirm and cancel buttons, configured by chained
 * setters and then shown. The constructor inflates the layout, binds the views through
 * CustomDialog_ViewBinding and sets the window width, so the setters rely on construction having
 * finished; each returns this for chaining.
 */
package com.caldelio.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.rong.imkit.R;

public class CustomDialog {
    public Dialog dialog;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.view_division)
    View viewDivision;

    public void dismiss() {
        dialog.dismiss();
    }

    public CustomDialog(Activity activity) {
        this(activity, R.style.style_custom_dialog);
    }

    public CustomDialog(Activity activity, int style) {
        dialog = new Dialog(activity, style);
        View view = View.inflate(activity, R.layout.dialog_custom_dialog, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        Window dialogWindow = dialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 80% of the display width, e.g. 864 px on a 1080 px display.
        lp.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
    }

    public void show() {
        dialog.show();
    }

    public CustomDialog setTitle(String s) {
        tvTitle.setText(s);
        // The title, message and cancel setters each make their view visible; the confirm setter
        // changes only text and listener.
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(String s) {
        tvMessage.setText(s);
        tvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setCancelButton(String s, View.OnClickListener listener) {
        tvCancel.setText(s);
        tvCancel.setVisibility(View.VISIBLE);
        viewDivision.setVisibility(View.VISIBLE);
        // The listener is attached as given; dismissing is left to it or to dismiss().
        tvCancel.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setConfirmButton(String s, View.OnClickListener listener) {
        tvConfirm.setText(s);
        tvConfirm.setOnClickListener(listener);
        return this;
    }
}
