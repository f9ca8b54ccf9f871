/*
 * Shows a dialog with a green image for a hole, loaded from a URL built from a base path and the
 * hole's Pos entry. initDialog inflates the views and wires the close button and the two template
 * radio buttons. It must run before any load, because loadGreenImage uses those views without null
 * checks. Each load asks the map manager for the hole, shows the radio group only when the hole
 * has more than one Pos entry, and starts the image request. The dialog is shown at once while a
 * progress bar marks the download. release dismisses the dialog and drops it.
 */
package com.caldelio.Smarthelper.playball.group.map;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.playball.group.Releasable;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PlayballGreenImageHandler implements Releasable {

    /**
     * Receives the chosen template index; the listener is stored through setGreenImageCallback.
     */
    public interface GreenImageCallback {
        void onGreenImageSelected(int templateIndex);
    }

    private static final String TAG = "PlayballV2.Map";

    private final Activity activity;
    private final PlayballFairwayMapManagerV2 mapManager;

    /**
     * Created in initDialog and set to null by release; the load methods check it for null before
     * showing.
     */
    private Dialog gMapDialog;
    private ImageView ivGreenImage;
    private ImageView ivCloseGreenImage;
    private RadioGroup radioGroupGreen;
    private RadioButton radioButtonG1;
    private RadioButton radioButtonG2;
    private ProgressBar mLoadingGreen;
    private GreenImageCallback greenCallback;

    public PlayballGreenImageHandler(Activity activity, PlayballFairwayMapManagerV2 mapManager) {
        this.activity = activity;
        this.mapManager = mapManager;
    }

    public void setGreenImageCallback(GreenImageCallback callback) {
        this.greenCallback = callback;
    }

    public void initDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_green_check, null);
        ivGreenImage = (ImageView) view.findViewById(R.id.iv_green_check);
        ivCloseGreenImage = (ImageView) view.findViewById(R.id.iv_close_green);
        radioGroupGreen = (RadioGroup) view.findViewById(R.id.radio_green);
        radioButtonG1 = (RadioButton) view.findViewById(R.id.rbtn_1);
        radioButtonG2 = (RadioButton) view.findViewById(R.id.rbtn_2);
        mLoadingGreen = (ProgressBar) view.findViewById(R.id.loading_green);

        // The dialog wraps the inflated view and is centered; the views above keep their
        // references after release.
        gMapDialog = DialogFactory.createDialog(activity, view, Gravity.CENTER, 1.0, 0.0);

        ivCloseGreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gMapDialog != null && gMapDialog.isShowing()) {
                    gMapDialog.dismiss();
                }
            }
        });

        // The radio buttons pick template 0 or 1 of the current hole, using the map manager's
        // indices and a null image base.
        radioButtonG1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGreenImage(0);
            }
        });

        radioButtonG2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGreenImage(1);
            }
        });

        // Swaps both button backgrounds so the checked side and the unchecked side always use
        // different drawables.
        radioGroupGreen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtonG1.getId()) {
                    radioButtonG1.setBackgroundResource(R.drawable.custom_rbtn_port_starters_shape);
                    radioButtonG2.setBackgroundResource(R.drawable.port_green_r_btn_bg_right);
                } else {
                    radioButtonG1.setBackgroundResource(R.drawable.port_green_r_btn_bg_left);
                    radioButtonG2.setBackgroundResource(R.drawable.custom_rbtn_port_bg_right_light);
                }
            }
        });
    }

    // ---- 加载果岭图片 ----

    public void loadGreenImage(int templateIndex) {
        loadGreenImage(templateIndex, null,
                mapManager.getCurrentBranchIndex(),
                mapManager.getCurrentHoleIndex());
    }

    public void showGreenImageDialog(String imgBase, int branchIndex, int holeIndex) {
        loadGreenImage(0, imgBase, branchIndex, holeIndex);
    }

    public void loadGreenImage(int templateIndex, String imgBase, int branchIndex, int holeIndex) {
        Hole hole = mapManager.getHole(branchIndex, holeIndex);
        // templateIndex must be a valid index into hole.Pos, so template 1 needs at least two Pos
        // entries.
        String url = AppConfig.getOssUrl(imgBase) + hole.Pos.get(templateIndex).view;

        // The template switch is offered only when more than one Pos entry exists; with one entry
        // the group is hidden.
        if (hole.Pos.size() > 1) {
            radioGroupGreen.setVisibility(View.VISIBLE);
        } else {
            radioGroupGreen.setVisibility(View.GONE);
        }

        // Without a network connection nothing loads and the dialog is not opened; the user gets a
        // toast instead.
        if (CommonUtils.isNetworkAvailable(activity)) {
            ImageLoader.getInstance().displayImage(url, ivGreenImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The spinner stays visible only between start and any end state: failed,
                    // complete or cancelled.
                    mLoadingGreen.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mLoadingGreen.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mLoadingGreen.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mLoadingGreen.setVisibility(View.GONE);
                }
            });
            // The dialog opens right after the request starts, so the spinner is visible while the
            // image downloads.
            if (gMapDialog != null) {
                gMapDialog.show();
            }
        } else {
            ToastUtils.showToastResId(activity, R.string.com_00045);
        }
    }

    @Override
    public void release() {
        // Dismisses only a showing dialog, then drops the reference, so later loads fetch images
        // but no longer open a dialog.
        if (gMapDialog != null && gMapDialog.isShowing()) {
            gMapDialog.dismiss();
        }
        gMapDialog = null;
    }
}
