/*
 * Untitled chooser with a scorecard option and a track option; each tap returns that option's
 * label and a type code, then finishes.
 */
package com.caldelio.Smarthelper.team.createMatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

/**
 * 创建友球赛记录类型
 */
public class TeamRecordTypeA extends BaseActivity implements View.OnClickListener{
    public TextView scoreText;
    public TextView trackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_record_type_a);
        initView();
    }

    public final void initView() {
        scoreText = (TextView) findViewById(R.id.score_text);
        trackText = (TextView) findViewById(R.id.track_text);
        // Both views share this activity as listener; onClick tells them apart by id.
        scoreText.setOnClickListener(this);
        trackText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Scorecard returns its label under "score_txt", scoreType 1 and result 3001.
            case R.id.score_text://点击记分卡
                Intent intent=new Intent();
                intent.putExtra("score_txt",scoreText.getText().toString());
                intent.putExtra("scoreType",1);
                setResult(3001,intent);
                finish();
                break;
            // Track uses different keys, "track_txt" and trackType 2, with result 3002, so a
            // caller must branch on the result code to know which extras to read.
            case R.id.track_text://点击轨迹卡
                Intent trackIntent=new Intent();
                trackIntent.putExtra("track_txt",trackText.getText().toString());
                trackIntent.putExtra("trackType",2);
                setResult(3002,trackIntent);
                finish();
                break;

            default:
                break;
        }

    }
}
