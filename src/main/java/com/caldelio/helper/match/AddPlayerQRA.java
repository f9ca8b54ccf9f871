/*
 * Shows a QR code that encodes the current match, so another device can join it by scanning. The
 * close action goes back to the home tabs, and the button opens the match set-up screen.
 */
package com.caldelio.helper.match;

import com.caldelio.Smarthelper.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.QrCodeUtils;

public class AddPlayerQRA extends BaseA {

    /**
     * Taken from the "match_id" extra; when it is absent, the image view keeps whatever the layout
     * gives it.
     */
    public String matchId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addplayer_qrcode);

        title(R.string.f_dian_add_player);
        action(R.drawable.uk_title_icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPlayerQRA.this, HomeTabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        matchId = getIntent().getStringExtra("match_id");

        if (matchId != null) {
            ImageView img = findViewById(R.id.img_qr);
            // The payload is the prefix "add_match:" followed by the id, drawn as a square 199 dp
            // per side converted to pixels.
            Bitmap bitmap = QrCodeUtils.createQrCode("add_match:" + matchId, CommonUtils.dpToPx(199.0F), CommonUtils.dpToPx(199.0F), null);
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            }
        }

        findViewById(R.id.add_player_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MatchInfoA opens without finishing this screen, so back returns to the code.
                Intent intent = new Intent(AddPlayerQRA.this, MatchInfoA.class);
                startActivity(intent);
            }
        });
    }
}
