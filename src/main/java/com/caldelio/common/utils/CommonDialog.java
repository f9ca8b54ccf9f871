/*
 * Inflates dialog_common once in the constructor; each setter writes into that inflated view and
 * returns the same instance, so calls can be chained before show().
 */
package com.caldelio.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

/**
 * A dialog with a title, an image, a message and two buttons, set fluently by resource ids.
 */
public class CommonDialog {
    private final AlertDialog dialog;
    private final View view;

    public CommonDialog(Context context) {
        // Inflated without a parent, because the AlertDialog supplies the container through
        // setView.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        dialog = new AlertDialog.Builder(context).setView(view).create();
    }

    public CommonDialog setTitle(int resId) {
        ((TextView) view.findViewById(R.id.common_dialog_title)).setText(resId);
        return this;
    }

    public CommonDialog setMessage(int resId) {
        ((TextView) view.findViewById(R.id.common_dialog_message)).setText(resId);
        return this;
    }

    public CommonDialog setImage(int resId) {
        ((ImageView) view.findViewById(R.id.common_dialog_image)).setImageResource(resId);
        return this;
    }

    /**
     * These are plain buttons in the custom layout, so a tap runs only the given listener; the
     * dialog stays open unless the listener calls dismiss(). The same holds for the negative
     * button.
     */
    public CommonDialog setPositiveButton(int resId, View.OnClickListener listener) {
        Button button = view.findViewById(R.id.common_dialog_positive);
        button.setText(resId);
        button.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setNegativeButton(int resId, View.OnClickListener listener) {
        Button button = view.findViewById(R.id.common_dialog_negative);
        button.setText(resId);
        button.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
