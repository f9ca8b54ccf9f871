package com.caldelio.Smarthelper.team.createMatch;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.Smarthelper.config.BaseActivity;

/**
 * Untitled dialog-style activity; touches outside do not close it, and the close button finishes
 * it.
 */
public class TeamCreateMatchDialog extends BaseActivity {

    public TextView closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131493560);
        setFinishOnTouchOutside(false);
        closeButton = (TextView) findViewById(2131299105);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
