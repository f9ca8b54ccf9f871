/*
 * Screen where the player redeems an invite code for a voucher. onCreate binds the code field and
 * two clickable views to the shared onClick handler and caches the input method service. The
 * submit view checks the trimmed code locally, then submitInviteCode sends it with the player's
 * own Id. The reply text becomes a toast or, on success, a dialog that opens the voucher list and
 * closes this screen. Event logging calls mark the back press, the submit and the dialog
 * confirmation.
 */
package com.caldelio.helper.home.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.api.CouponRequest;
import app.util.ActionRegistry;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 礼品兑换
 */
public class GiftA extends BaseA {

    /**
     * Bound in onCreate; both onClick and the success callback read it.
     */
    private EditText codeInput;
    private InputMethodManager inputMethodManager;

    @Override
    public void onBackPressed() {
        // The event is logged before super, which for a plain Activity finishes the screen.
        ActionRegistry.getEventLogAction().getMessage(this, null, "2021.01");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // BaseA's handler runs first for every click; the switch then adds this screen's two
        // cases, and any other id does nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnShared:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2021.02");
                String code = codeInput.getText().toString().trim();
                // Whitespace-only input trims to an empty string and is rejected without a
                // request.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastText(GiftA.this, "邀请码不能为空");
                    return;
                }
                // A code equal to the player's own Id is reported as incorrect without a request.
                if (code.equals(mPlayer.Id)) {
                    ToastUtils.showToastText(GiftA.this, "邀请码不正确");
                    return;
                }
                submitInviteCode(code);
                break;
            case R.id.tvVoucherRecord:
                // In this class this view only dismisses the soft keyboard.
                inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                break;
        }
    }

    /**
     * 提交邀请码
     * @param code 邀请码
     */
    public void submitInviteCode(String code) {
        // The request carries the player's Id first and the entered code second; the result
        // arrives later through this callback.
        CouponRequest.getInstance().getCoupon(new StringCallback() {
            @Override
            public void onError(Response<String> call) {
                ToastUtils.showToastText(GiftA.this, "网络异常");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The markers are tested as substrings in this order, so a body holding several
                // takes the first match, and a body with none gives no feedback at all.
                if (response.body().contains("SUC.01")) {
                    // The keyboard is hidden before the success dialog appears.
                    inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    showExchangeDialog();

                } else if (response.body().contains("SUC.00")) {
                    ToastUtils.showToastText(GiftA.this, "该邀请码已使用，请勿重复兑换");
                } else if (response.body().contains("ERR.23")) {
                    ToastUtils.showToastText(GiftA.this, "邀请码不正确");
                }
            }
        }, mPlayer.Id, code);
    }

    /**
     * 显示兑换成功对话框
     */
    private void showExchangeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("兑换成功")
                .setMessage("代金券已发送到您的账户中，请至\"我的代金券\"中查看")
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActionRegistry.getEventLogAction().getMessage(GiftA.this, null, "2021.03");
                        // The voucher list is started and this screen finished, so going back from
                        // the list does not return here.
                        startActivity(new Intent(GiftA.this, VoucherListA.class));
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);

        codeInput = findViewById(R.id.etGiftCode);

        View shareBtn = findViewById(R.id.btnShared);
        View recordBtn = findViewById(R.id.tvVoucherRecord);
        recordBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        setTitle("礼品兑换");

        // Cached once here; both hide calls depend on it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
}
