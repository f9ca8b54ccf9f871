/*
 * Collects an email address and a comment text as feedback and hands both, with the player id, to
 * a SubmitPresenter created in onCreate. The presenter receives this activity as its SubmitView,
 * so it can call back through showToast, setLoading and finish2. initView pre-fills the email
 * field from the player's VooNo. onDestroy notifies and releases the presenter.
 */
package com.caldelio.Smarthelper.mine.help.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.daltetra.SubmitPresenter;
import app.daltetra.SubmitPresenterImpl;
import app.daltetra.SubmitView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

/**
 * 链接我们页面
 */

public class MineSendUsFeedBackA extends BaseA implements SubmitView {
    public Button submitButton;    //submit按钮
    public EditText emailEdit;     //email输入框
    public EditText contentEdit;   //评论输入框
    /**
     * Created in onCreate once the views exist, and set back to null in onDestroy after its own
     * onDestroy has been called.
     */
    public SubmitPresenter presenter;
    public LoadingDialog loadingDialog;    //loading显示框
    @Override
    public void showToast(int msgId) {
        ToastUtils.showToastResId(this, msgId);
    }
    @Override
    public void finish2() {
        finish();
    }
    @Override
    public void setLoading(boolean isShow) {
        // The dialog is built on the first show and then reused. Hiding goes through hideLoading,
        // which does nothing if no dialog was ever created.
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessageResId(R.string.loading);
            }
            loadingDialog.show();
        } else {
            hideLoading();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback);
        title(R.string.mine_send_suggestion);
        initView();
        presenter = new SubmitPresenterImpl(this);
    }
    public final void initView() {
        emailEdit = findViewById(R.id.feedback_edit_email);
        contentEdit = findViewById(R.id.feedback_edit_content);
        submitButton = findViewById(R.id.feedback_btn_submit);
        // The activity itself is the listener, so clicks reach onClick below, which calls the base
        // class handler first.
        submitButton.setOnClickListener(this);
        // 获取用户账号信息并填充到邮箱输入框
        if (!TextUtils.isEmpty(mPlayer.VooNo) && mPlayer.Password != null) {
            // 判断VooNo是否包含@符号，如果包含则认为是邮箱，可以填充
            if (mPlayer.VooNo.contains("@")) {
                // Pre-filling also requires a non-null password, so an account with VooNo set but
                // no password leaves the field empty.
                emailEdit.setText(mPlayer.VooNo);
                // 将光标设置到末尾
                emailEdit.setSelection(mPlayer.VooNo.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feedback_btn_submit:
                String email = emailEdit.getText().toString();
                String content = contentEdit.getText().toString();
                // The text is passed exactly as typed, with no trimming or empty check in this
                // activity.
                presenter.submit(email, content, mPlayer.Id);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference after notifying the presenter means this activity no longer holds
        // it once destroyed.
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }
    public final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
