/*
 * Shows the text from the "result" intent extra in a text view; when the extra is absent, the view
 * keeps its layout default.
 */
package com.caldelio.kaola.qrcodescanner.qrcode;

import android.os.Bundle;
import android.widget.TextView;

import com.caldelio.helper.config.BaseA;

public class QrCodeResultActivity extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_result);
        title(R.string.qr_result_title);
        String scanResult = getIntent().getStringExtra("result");
        if (scanResult != null) {
            TextView textView = findViewById(R.id.tvTest);
            textView.setText(scanResult);
        }
    }
}
