/*
 * Builds the chat screen. It places a VooChatWeiboF, which receives this activity, into
 * R.id.fl_container, then sets the title and a publish action icon whose clicks go to a
 * PublishClickListener bound to this activity.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voochat.weibo.VooChatWeiboF;
import com.caldelio.helper.config.BaseA;

/**
 * 球圈
 */
public class VooChatA extends BaseA implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Replace puts a new fragment into the container on every onCreate, even when one was
        // restored after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new VooChatWeiboF(this)).commit();

        title(R.string.voochat);

        action(R.drawable.ic_voochat_publish, new PublishClickListener(this));
    }


}
