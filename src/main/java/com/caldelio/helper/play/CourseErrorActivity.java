/*
 * Screen for reporting mistakes about one course: the user toggles up to three error checkboxes,
 * types a description and attaches up to two images, then submits them through FeedbackAction. The
 * shared requestCode field records which image slot, 101 or 102, the next picked image fills, and
 * onImageSelected reads it when ImagePicker calls back into this activity. Image sources come from
 * a bottom popup offering camera, gallery or cancel. Permission and activity results are handed to
 * the picker. When no image is attached, a dialog first offers the camera before submitting
 * without images.
 */
package com.caldelio.helper.play;

import popup.IconPopupWindow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;

import app.imagepicker.ImagePicker;

import java.util.ArrayList;

import feedback.FeedbackAction;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.bumptech.glide.Glide;

public class CourseErrorActivity extends BaseA implements ImagePicker.ImageCallback {

    @BindView(R.id.ctv_error1)
    CheckedTextView ctvError1;
    @BindView(R.id.ctv_error2)
    CheckedTextView ctvError2;
    @BindView(R.id.ctv_error3)
    CheckedTextView ctvError3;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.imageView2)
    ImageView imageView2;
    /**
     * Built in onCreate with this activity as both host and image callback, so it must exist
     * before any result is forwarded to it.
     */
    public ImagePicker presenter;
    public IconPopupWindow popupWindow;
    /**
     * Slot that the next delivered image fills. It is set before the popup or camera opens and is
     * never reset, so it starts at 0, which matches neither slot, and an image arriving before any
     * slot is chosen is dropped.
     */
    public int requestCode;
    public final int slot1Code = 101;
    public final int slot2Code = 102;

    @BindView(R.id.ll_main)
    LinearLayout ll_main;

    /**
     * An empty string means the slot has no image. These are the values tested in collectAndSubmit
     * and sent to the server.
     */
    public String imagePath1 = "";
    public String imagePath2 = "";

    public String courseId;//球场id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_error, false);
        ButterKnife.bind(this);

        // Null if the launching intent lacks the extra; it is passed on to the submit call
        // unchanged.
        courseId = getIntent().getStringExtra("fb_courseId");

        presenter = new ImagePicker(this, this);
        initPopUpWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 弹窗内容初始化
     */
    public final void initPopUpWindow() {
        // Built once per activity, so the three listeners below are reused for both image slots.
        popupWindow = new IconPopupWindow(this, createPopupActions());
    }
    public final ArrayList<View.OnClickListener> createPopupActions() {
        View.OnClickListener actionTakePhoto = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // checkCamera dismisses the popup only when camera permission is already held;
                // otherwise the popup stays up behind the permission dialog.
                checkCamera();
            }
        };
        View.OnClickListener actionChoosePhoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                presenter.checkStoragePermission(false, 1);
            }
        };
        View.OnClickListener actionCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };

        // Listeners are added in the order take photo, choose photo, cancel, and the popup
        // receives them in that order.
        ArrayList<View.OnClickListener> actions = new ArrayList<>();
        actions.add(actionTakePhoto);
        actions.add(actionChoosePhoto);
        actions.add(actionCancel);
        return actions;
    }
    /**
     * 展示弹窗
     */
    public final void popUpWindow() {
        popupWindow.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The picker gets every result unfiltered; the target slot comes from the requestCode
        // field, not from this parameter, which shadows it.
        super.onActivityResult(requestCode, resultCode, intent);
        //选择返回
        presenter.onActivityResult(requestCode, resultCode, intent);
    }

    @OnClick({R.id.iv_back, R.id.ctv_error1, R.id.ctv_error2, R.id.ctv_error3, R.id.imageView1, R.id.imageView2, R.id.bt_submit, R.id.cancel})
    public void onViewClicked(View view) {
        // CheckedTextView does not flip its own state on click, so the three error boxes are
        // toggled here by hand.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ctv_error1:
                ctvError1.toggle();
                break;
            case R.id.ctv_error2:
                ctvError2.toggle();
                break;
            case R.id.ctv_error3:
                ctvError3.toggle();
                break;
            case R.id.imageView1:
                //选择图片来源
                requestCode = slot1Code;
                popUpWindow();
                break;
            case R.id.imageView2:
                //选择图片来源
                requestCode = slot2Code;
                popUpWindow();
                break;
            case R.id.bt_submit:
                collectAndSubmit();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }
    /**
     * 收集信息并提交
     */
    public final void collectAndSubmit() {
        // The description is trimmed, so input made only of spaces counts as empty in the check
        // below.
        String description = etInput.getText().toString().trim();
        // Builds a comma list of the checked error numbers. For example, boxes 2 and 3 give
        // ",2,3", and boxes 1 and 3 give "1,3".
        StringBuilder errorBuilder = new StringBuilder();
        if(ctvError1.isChecked()) {
            errorBuilder.append("1");
        }
        if(ctvError2.isChecked()) {
            errorBuilder.append(",2");
        }
        if(ctvError3.isChecked()) {
            errorBuilder.append(",3");
        }
        String error = errorBuilder.toString();
        // Removes the comma left when box 1 is unchecked, so ",2,3" becomes "2,3".
        if(error.startsWith(",")){
            error = error.substring(1);
        }
        // "0" stands for no error type selected, and it is also what gets sent in that case.
        if(error.isEmpty()) {
            error = "0";
        }
        // Stops with a toast only when every input is empty: no box checked, no text and neither
        // image slot filled.
        if("0".equals(error) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imagePath1) && TextUtils.isEmpty(imagePath2)){
            ToastUtils.showToastText(CourseErrorActivity.this,getString(R.string.common_submit_selected_dataless));
            return;
        }
        //判断是否已添加图片
        if(TextUtils.isEmpty(imagePath1) && TextUtils.isEmpty(imagePath2)){
            //弹窗确定弹出相机
            confirmSubmit(description, error);
        }else{
            //提交
            submitFeedback(description, error);
        }
    }

    /**
     * The photograph button only opens the camera for slot 1 and submits nothing, so the user must
     * tap submit again after the photo arrives. The other button submits without images.
     */
    public final void confirmSubmit(final String description, final String error) {
        new AlertDialog.Builder(this).setMessage(R.string.error_gravity_image)
                .setPositiveButton(R.string.error_gravity_photographed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //调用相机
                        requestCode = slot1Code;
                        presenter.checkCameraPermissions(false);
                    }
                }).setNegativeButton(R.string.error_gravity_no_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                submitFeedback(description, error);
            }
        }).show();
    }

    /**
     * Shows a progress dialog that onFinish dismisses. The activity closes only after onSuccess.
     * Empty image paths are sent as they are.
     */
    public final void submitFeedback(String description, String error){
        showProgressDialog(R.string.common_submit_loading);
        FeedbackAction.getInstance().submitCourseError(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                ToastUtils.showToastResId(CourseErrorActivity.this, R.string.common_submit_success);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

        }, mPlayer.Id, courseId, error, description, imagePath1, imagePath2);
    }

    /**
     * The 1001 in this annotation must match the request code in requestCameraPermission, so that
     * EasyPermissions runs this method again once that request is granted.
     */
    @AfterPermissionGranted(1001)
    public void checkCamera() {
        if(EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA)){
            presenter.checkCameraPermissions(false);
            popupWindow.dismiss();
        }else {
            // Without permission it explains and offers a request; the negative button does
            // nothing, and the dialog cannot be dismissed by tapping outside it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.enable_camera_in_settings)
                    .setPositiveButton("确定", (dialog, which) -> requestCameraPermission(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * The dialog and button arguments are ignored; they exist only so the method fits the dialog's
     * click lambda.
     */
    private void requestCameraPermission(DialogInterface dialog, int which) {
        //申请相机权限
        EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 1001, android.Manifest.permission.CAMERA);
    }

    /**
     * The path is shown in the slot's view and kept for upload. A new image replaces
     * the slot's earlier one. Any requestCode other than the two slot codes is ignored.
     */
    @Override
    public void onImageSelected(String base64Data, String path) {

        // The case labels compile because both slot codes are final fields initialized with
        // literals, which makes them constants. Since requestCode is kept, a later pick without a
        // new slot choice lands in the same slot again.
        switch (requestCode) {
            case slot1Code: {
                Glide.with(this).load(path).into(imageView1);
                imagePath1 = path;
                break;
            }
            case slot2Code: {
                Glide.with(this).load(path).into(imageView2);
                imagePath2 = path;
                break;
            }
        }
    }
}
