/*
 * Hosts a VooChatWeiboF fragment in R.id.container below a titled bar whose right-hand action
 * opens MineMPublishA.
 */
package com.caldelio.helper.home.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.MineMPublishA;
import com.caldelio.Smarthelper.voochat.weibo.VooChatWeiboF;
import com.caldelio.helper.config.BaseA;

public class VooChatA extends BaseA{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voochat);

        // replace swaps out any fragment the manager restored into the container, and the activity
        // passes itself to the fragment's constructor.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new VooChatWeiboF(this)).commit();

        //title
        title(R.string.drawer_voochat_txt);

        //右键
        action(R.drawable.publish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VooChatA.this, MineMPublishA.class));
            }
        });
    }
}
