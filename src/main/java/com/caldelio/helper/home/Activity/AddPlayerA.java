/*
 * Shows a QR code for the match given by the "match_id" extra and hands the add button to
 * AddPlayerClickListener. When the screen is destroyed, a new MatchInfoA.MatchRefreshEvent is
 * passed to org.greenrobot.eventbus.c.a().c.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmarthelperConfig;
import com.caldelio.helper.action.QrCodeGenerator;
import com.caldelio.helper.config.BaseA;

/**
 * 添加队员
 */
public class AddPlayerA extends BaseA implements SmarthelperConfig {
    String matchId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player);
        title(R.string.add_player);
        action(R.drawable.ic_bar_home,new HomeClickListener(this));
        matchId = getIntent().getStringExtra("match_id");
        // Without a match id no QR code is generated. The encoded authorization link ends its
        // state parameter with match_id=<id>, so the code carries the match.
        if (matchId != null) {
            ImageView iv = (ImageView) findViewById(R.id.iv_qr_code);
            String string = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http://www.web-host.example/weixin/Index/index&response_type=code&scope=snsapi_login&state=group_match:match_id=" + matchId + "#wechat_redirect";
            QrCodeGenerator.getInstance().getMessage(this, new QrCodeCallback(this, iv), string);
        }
        findViewById(R.id.bt_add).setOnClickListener(new AddPlayerClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.c.a().c(new MatchInfoA.MatchRefreshEvent());
    }
}
