/*
 * Presents the help and support menu as four rows, and each row logs its own event code before
 * starting another screen. The guide and question rows both open MineWebListA and differ only in
 * the FLAG extra, 1 or 2, which that screen uses to pick its page and title. The feedback and
 * contact rows open their own activities with no extras.
 */
package com.caldelio.Smarthelper.mine.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.help.feedback.MineSendUsFeedBackA;
import com.caldelio.helper.config.BaseA;

import app.util.ActionRegistry;

public class MineHelpSupportA extends BaseA{
    public RelativeLayout helpLayout; // 使用指南
    public RelativeLayout questionLayout; // 常见问题
    public RelativeLayout feedbackLayout; // 反馈
    public RelativeLayout contactLayout; // 联系我们

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_mine_help);
        // initView must run after setContentView, otherwise findViewById returns null and the
        // setOnClickListener calls throw.
        initView();
        title(R.string.mine_help_support);
    }

    public final void initView(){
        helpLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        questionLayout = (RelativeLayout) findViewById(R.id.rl_question);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact);
        helpLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, and ids that match no case fall through the
        // switch with nothing more done.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_guide:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.11.1");
                Intent intent1 = new Intent(this, MineWebListA.class);
                // In MineWebListA, FLAG 1 loads the guide page. Any other value, including the 2
                // sent by the question row, loads the questions page.
                intent1.putExtra("FLAG", 1);
                startActivity(intent1);
                break;
            case R.id.rl_question:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.11.2");
                Intent intent2 = new Intent(this, MineWebListA.class);
                intent2.putExtra("FLAG", 2);
                startActivity(intent2);
                break;
            case R.id.rl_feedback:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.11.3");
                Intent intent3 = new Intent(this, MineSendUsFeedBackA.class);
                startActivity(intent3);
                break;
            case R.id.rl_contact:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.11.4");
                Intent intent4 = new Intent(this, MineContactA.class);
                startActivity(intent4);
                break;
        }
    }
}
