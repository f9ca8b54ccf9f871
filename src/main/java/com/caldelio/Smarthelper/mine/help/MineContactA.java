/*
 * Shows a contact screen whose call icon logs an event through ActionRegistry and opens a
 * confirmation dialog. Confirming logs a second code and hands a fixed number to the system
 * dialer, and cancelling logs a third code and only closes the dialog. The dialog is built on the
 * first tap, kept in a field and reused by later taps.
 */
package com.caldelio.Smarthelper.mine.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonDialog;
import com.caldelio.helper.config.BaseA;

import app.util.ActionRegistry;

public class MineContactA extends BaseA{
    public ImageView callView;
    /**
     * Null until the first tap on the call icon; showDialog then builds it once and reuses it.
     */
    public CommonDialog dialog; // 弹出框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_mine_contact);

        title(R.string.mine_contact);
        callView = (ImageView) findViewById(R.id.imageview_call);
        // The activity itself is the listener, so taps arrive in onClick below.
        callView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imageview_call:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.11.4.1");
                showDialog();
                break;
        }
    }

    public final void showDialog(){
        // Building only once means both button listeners, which read this field, always dismiss
        // the same instance that is being shown.
        if (dialog == null) {
            dialog = new CommonDialog(this).setTitle(R.string.tip)
                    .setMessage(R.string.caldelio_call_message)
                    .setImage(R.drawable.shape_round_white_bg)
                    .setPositiveButton(R.string.caldelio_call, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionRegistry.getEventLogAction().getMessage(MineContactA.this, null, "2006.11.4.1.1");
                            dialog.dismiss();
                            // ACTION_DIAL only pre-fills the dialer, and the user still places the
                            // call, so no call permission is involved.
                            Intent intent=new Intent(Intent.ACTION_DIAL);
                            Uri data=Uri.parse("tel:4000000000");
                            intent.setData(data);
                            // The activity is started only when something resolves the intent,
                            // which avoids an ActivityNotFoundException on devices with no dialer.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionRegistry.getEventLogAction().getMessage(MineContactA.this, null, "2006.11.4.1.2");
                            dialog.dismiss();
                        }
                    });
        }
        dialog.show();
    }
}
