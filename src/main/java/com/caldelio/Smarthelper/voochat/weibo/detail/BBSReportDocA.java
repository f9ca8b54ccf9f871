/*
 * Lets the user pick a reason and report a post or a comment. onCreate reads docid, replyid,
 * playerid and reporttype from the Intent. The radio group sets reportReason from string
 * resources, and the title action button submits it through ActionRegistry's report action. The
 * action button's listener is removed while a request runs and put back on any failure, so at most
 * one report is sent at a time.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import com.caldelio.Smarthelper.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldelio.common.utils.ToastUtils;

import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

public class BBSReportDocA extends BBSDetailBaseA {
    public RadioGroup reasonGroup;
    public EditText otherReasonEdit;
    /**
     * Null until a radio button is checked; the submit click refuses to send while it is empty.
     */
    public String reportReason;
    public String docId;
    public String replyId;
    public String playerId;
    public String reportType;

    /**
     * Both helpers return the same action_tv, which the callback uses to re-attach the click
     * listener.
     */
    public static TextView actionTextOf(BBSReportDocA activity) {
        return activity.action_tv;
    }

    public static TextView actionTextOfAlt(BBSReportDocA activity) {
        return activity.action_tv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bbs_report_doc_a);
        this.setUpView();
        Intent intent = this.getIntent();
        this.docId = intent.getStringExtra("docid");
        this.replyId = intent.getStringExtra("replyid");
        this.playerId = intent.getStringExtra("playerid");
        this.reportType = intent.getStringExtra("reporttype");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.title_action_tv:
            // The event below is logged whether or not a reason was picked.
            if (TextUtils.isEmpty(this.reportReason)) {
                ToastUtils.showToastResId(this, R.string.toast_pick_report_reason);
            } else {
                this.action_tv.setOnClickListener(null);
                // Typed text replaces the reason only when the free-text box is visible and
                // non-empty. If that box is left empty, the label for the other reason is sent.
                if (this.otherReasonEdit.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(this.otherReasonEdit.getText().toString())) {
                    this.reportReason = this.otherReasonEdit.getText().toString();
                }

                this.submitReport();
            }

            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.6.2.6");
            break;
        case R.id.title_back_tv:
            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.6.2.7");
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Logs the same event code as the title back button.
        super.onBackPressed();
        ActionRegistry.getEventLogAction().getMessage(this, null, "2003.6.2.7");
    }

    public final void setUpView() {
        this.otherReasonEdit = (EditText)this.findViewById(R.id.other_reason_edit);
        this.reasonGroup = (RadioGroup)this.findViewById(R.id.reason_group);
        this.title(R.string.text_report_title);
        this.actionWord(R.string.text_report_submit, this);
        this.reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first four choices hide the free-text box and use a fixed label. The last
                // one shows the box for free text.
                switch(checkedId) {
                case R.id.bbs_report_doc_a_view:
                    BBSReportDocA.this.otherReasonEdit.setVisibility(View.INVISIBLE);
                    BBSReportDocA.this.reportReason = BBSReportDocA.this.getResources().getString(R.string.text_report_reason_spam);
                    break;
                case R.id.bbs_report_doc_a_view_2:
                    BBSReportDocA.this.otherReasonEdit.setVisibility(View.INVISIBLE);
                    BBSReportDocA.this.reportReason = BBSReportDocA.this.getResources().getString(R.string.text_report_reason_indecent);
                    break;
                case R.id.bbs_report_doc_a_view_3:
                    BBSReportDocA.this.otherReasonEdit.setVisibility(View.INVISIBLE);
                    BBSReportDocA.this.reportReason = BBSReportDocA.this.getResources().getString(R.string.text_report_reason_abuse);
                    break;
                case R.id.bbs_report_doc_a_view_4:
                    BBSReportDocA.this.otherReasonEdit.setVisibility(View.INVISIBLE);
                    BBSReportDocA.this.reportReason = BBSReportDocA.this.getResources().getString(R.string.text_report_reason_false_info);
                    break;
                case R.id.bbs_report_doc_a_view_5:
                    BBSReportDocA.this.reportReason = BBSReportDocA.this.getResources().getString(R.string.text_report_reason_other);
                    BBSReportDocA.this.otherReasonEdit.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    public final void submitReport() {
        // The request arguments go in the order docId, replyId, reportReason, playerId,
        // reportType.
        ActionRegistry.getEventLogOrReportDocAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {

                String response = (String) result;
                // A response containing "SUC" closes the screen. Any other text re-enables submit
                // and picks a toast, with "ERR.23" getting the post-gone message. A null result
                // only re-enables submit, with no toast.
                if (result != null) {
                    if (response.contains("SUC")) {
                        ToastUtils.showToastResId(BBSReportDocA.this, R.string.toast_report_sent);
                        BBSReportDocA.this.finish();
                    } else {
                        actionTextOf(BBSReportDocA.this).setOnClickListener(BBSReportDocA.this);
                        if (response.contains("ERR.23")) {
                            ToastUtils.showToastResId(BBSReportDocA.this, R.string.toast_post_no_longer_exists);
                        } else {
                            ToastUtils.showToastResId(BBSReportDocA.this, R.string.toast_send_failed);
                        }
                    }
                } else {
                    actionTextOfAlt(BBSReportDocA.this).setOnClickListener(BBSReportDocA.this);
                }

            }
        }, this.docId, this.replyId, this.reportReason, this.playerId, this.reportType);
    }
}
