/*
 * Shows the player's avatar and lets the user replace it with a new photo or a gallery image. A
 * menu action opens a popup whose three actions take a photo, pick an image or cancel. Both picks
 * go through ImagePicker, which receives this activity's result and permission callbacks and
 * reports back through onImageSelected. The chosen image name is uploaded, and the icon of the
 * returned player is loaded into the view and announced on EventBus.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.BitmapUtils;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.config.AppConfig;

import app.imagepicker.ImagePicker;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

import request.DataRequester;
import popup.IconPopupWindow;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class MineMAvatarZoomA extends BaseA implements ImagePicker.ImageCallback {

    public ImageView avatarView;

    /**
     * Created first in onCreate, because activity results and permission results are forwarded to
     * it.
     */
    public ImagePicker imagePicker;

    public IconPopupWindow popupWindow;
    public View.OnClickListener cancelListener;
    public View.OnClickListener pickPhotoListener;
    public View.OnClickListener takePhotoListener;
    /**
     * Filled once by initClickListeners in the order take photo, pick image, cancel, and handed to
     * the popup in that order.
     */
    public ArrayList<View.OnClickListener> popupActions = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the picker finish its camera, gallery or crop flow and then call
        // onImageSelected.
        imagePicker.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = new ImagePicker(this, this);

        setContentView(R.layout.activity_mine_avatar_zoom);

        title(R.string.photograph);


        avatarView = (ImageView) findViewById(R.id.avatarView);

        action(R.drawable.ic_ab_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionRegistry.getEventLogAction().getMessage(MineMAvatarZoomA.this, null, "2006.8.1");
                popUpWindow();
            }
        });

        // Shows the icon already stored on the current player before any upload.
        loadAvatarUrl(mPlayer.Icon);

        // Builds the popup while onCreate runs, so it exists before any tap on the action button
        // can call popUpWindow.
        initPopUpWindow();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void loadAvatarUrl(String iconUrl) {
        // The image address is the configured base URL, then "icon", then the icon path. The
        // placeholder shows until the image loads, and the image is cropped to a circle.
        Glide.with(this)
                .load(AppConfig.getImageBaseUrl("https://oss.images.example/") + "icon" + iconUrl)
                .bitmapTransform(new CircleCropTransform(this))
                .placeholder(R.drawable.head_image_bg_01)
                .dontAnimate()
                .into(avatarView);
    }

    /**
     * Sends the device id, player id and new icon name in the icon update request. A null result
     * changes nothing; otherwise the icon of the returned player is displayed and ChangePhotoEvent
     * is posted so that its subscribers can refresh.
     */
    public final void uploadAvatar(final String iconUrl) {
        final DataRequester dataRequester = new DataRequester();
        dataRequester.request(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                if (o == null) {
                    return;
                }
                Player player = (Player) o;
                loadAvatarUrl(player.Icon);

                EventBus.getDefault().post(new MineMPersonalSetA.ChangePhotoEvent());
            }
        }, ApiParamKeys.iconUpdateKeys, CommonUtils.resetDeviceId(this), mPlayer.Id, iconUrl);

    }

    @Override
    public void onImageSelected(String imageName, String imagePath) {
        try {
            //选取图片后直接上传服务器保存
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            // The upload uses the image name, not the path. The decoded bitmap is only written to
            // user_photo.jpg in the external cache.
            uploadAvatar(imageName);

            File file = new File(getExternalCacheDir(), "user_photo.jpg");
            BitmapUtils.getInstance().saveBitmap(bm, file.getAbsolutePath());
        } catch (Exception e) {
            // Any exception thrown in the try block is only printed, and the screen stays as it
            // was.
            e.printStackTrace();
        }
    }

    public final void initClickListeners() {
        takePhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.takePhotoWithCrop();
                popupWindow.dismiss();
            }
        };
        pickPhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                imagePicker.pickImageWithCrop();
            }
        };
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        popupActions.add(takePhotoListener);
        popupActions.add(pickPhotoListener);
        popupActions.add(cancelListener);
    }

    public final void initPopUpWindow() {
        initClickListeners();
        popupWindow = new IconPopupWindow(MineMAvatarZoomA.this, popupActions);
    }

    public final void popUpWindow() {
        popupWindow.showAtLocation((View) findViewById(R.id.parentView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
