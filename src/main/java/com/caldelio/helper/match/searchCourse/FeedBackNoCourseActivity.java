/*
 * Lets the user report a course that could not be found. The name field is prefilled from the
 * SEARCHCONTENT intent extra. Submit sends the name and note as feedback and closes the screen on
 * success, and cancel closes at once. Each button records a stat event before acting.
 */
package com.caldelio.helper.match.searchCourse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;

import feedback.FeedbackAction;

import app.util.ActionRegistry;

public class FeedBackNoCourseActivity extends BaseA {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_note)
    EditText etNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_no_course_activity, false);
        ButterKnife.bind(this);
        String keyWord = getIntent().getStringExtra("SEARCHCONTENT");
        etName.setText(keyWord);
    }

    @OnClick({R.id.iv_feed_back_submit, R.id.iv_feed_back_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_feed_back_submit:
                // Records a stat event with a fixed code before the submit attempt, even if
                // validation then stops it.
                ActionRegistry.getEventLogOrStatDataAction().getMessage( null, null, "2027.01.4" );
                submitFeedback();
                break;
            case R.id.iv_feed_back_cancel:
                ActionRegistry.getEventLogOrStatDataAction().getMessage( null, null, "2027.01.5" );
                finish();
                break;
        }
    }

    public final void submitFeedback() {
        String name = etName.getText().toString().trim();
        String note = etNote.getText().toString().trim();
        // Both fields are trimmed first, so input that is only whitespace counts as empty. Either
        // field alone is enough to send.
        if (name.isEmpty() && note.isEmpty()) {
            ToastUtils.showToastText(this, getString(R.string.toast_enter_course_name_or_note));
            return;
        }
        // The text is sent as name, dash, note; for example, name "Pine" with an empty note gives
        // "Pine-".
        FeedbackAction.getInstance().sendFeedback(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                ToastUtils.showToastText(FeedBackNoCourseActivity.this, getString(R.string.toast_course_feedback_submitted));
                // Only success closes the screen. Otherwise the activity stays open with the typed
                // text intact.
                finish();
            }
        }, mPlayer.Id, "", "4", name + "-" + note, "", "");
    }
}
