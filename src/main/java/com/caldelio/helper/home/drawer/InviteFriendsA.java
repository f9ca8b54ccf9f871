/*
 * Invite screen that shows the player's Id and offers three actions: copying the Id to the
 * clipboard, opening a share dialog, and sharing an invite. To share an invite, it first builds a
 * poster image in the external cache dir, once per player Id. The poster draws a QR code of an
 * invite link and the Id onto an asset picture. The share helper then gets either that image or,
 * after the Id was copied, the Id as text. The copied flag links the copy action to later shares,
 * and lastShareTime throttles repeated shares.
 */
package com.caldelio.helper.home.drawer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.ActionRegistry;
import com.caldelio.common.utils.BitmapUtils;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.AssetImageUtils;
import com.caldelio.helper.utils.QrCodeUtils;
import com.caldelio.helper.utils.ShareUtils;

import java.io.File;

/**
 * 邀请好友
 */

public class InviteFriendsA extends BaseA {

    /**
     * Held so the close and back listeners can dismiss the dialog built in showShareDialog; each
     * call replaces it.
     */
    private Dialog dialog;
    public String shareTitle = "FAIRWAY智能助手";
    public String shareContent = "专业高尔夫球场测距工具,免费提供全国500+球会数据,欢迎下载使用!";
    public String shareUrl = "https://m.fairway-app.example/appinstall.html?c=9009";
    /**
     * Set by copyToClipboard and never cleared in this class, so once the Id is copied every later
     * share in this activity sends text instead of the poster.
     */
    public boolean copied;
    public String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fairway/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviting_a);
        title(R.string.invite_friends);
        findViewById(R.id.layoutInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInvite();
                // Logged after shareInvite returns, so it also fires for taps the 1500 ms throttle
                // dropped.
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.04.1");
            }
        });
        TextView tvMyID = findViewById(R.id.tvMyID);
        tvMyID.setText(mPlayer.Id);
        //邀请码复制
        findViewById(R.id.layoutCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying is skipped when there is no player or no Id.
                if (mPlayer != null && mPlayer.Id != null) {
                    copyToClipboard(mPlayer.Id);
                }
            }
        });

        //分享
        findViewById(R.id.layoutInfoWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.04.2");
            }
        });
    }

    /**
     * 复制文字到粘贴板
     */
    private void copyToClipboard(String text) {
        // Set before the copy, switching later shareInvite calls to the text branch.
        copied = true;
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToastText(this, "复制成功");
    }

    /**
     * 保存邀请分享图片
     */
    public final void saveInviteImage(String path) {
        // The asset is copied into a mutable ARGB_8888 bitmap because a Canvas can only draw into
        // a mutable bitmap.
        Bitmap invitePoster = AssetImageUtils.loadAssetBitmap("fx.png").copy(Bitmap.Config.ARGB_8888, true);
        Bitmap logo = AssetImageUtils.loadAssetBitmap("logo.png");
        // The 505×505 QR code encodes an invite link ending in the player's Id, with the logo
        // bitmap passed to the generator.
        Bitmap qrCode = QrCodeUtils.createQrCode("https://m.scanapp.example/index.html?f=invite&p=" + mPlayer.Id, 505, 505, logo);

        Canvas canvas = new Canvas(invitePoster);
        // Drawn with its top-left corner at (284, 574), so it covers x 284 to 789 and y 574 to
        // 1079 of the poster.
        canvas.drawBitmap(qrCode, 284, 574, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setColor(Color.parseColor("#c5c6c1"));
        // y 1161 is the text baseline, which lies below the QR code's bottom edge at 1079.
        canvas.drawText("我的ID号 " + mPlayer.Id, 390, 1161, paint);

        BitmapUtils.getInstance().saveBitmap(invitePoster, path);
        // Both drawn bitmaps are recycled right after the save, so neither may be used again.
        invitePoster.recycle();
        qrCode.recycle();
    }

    //分享
    public long lastShareTime = 0;

    /**
     * Shares the invite; the poster file path is derived from the player Id so a drawn poster is
     * reused.
     */
    public void shareInvite() {
        // Taps within 1500 ms of the last accepted one return at once; with a last share at 10,000
        // ms, a tap at 11,200 is dropped and one at 11,500 goes through.
        if (SystemClock.elapsedRealtime() - lastShareTime < 1500) return;
        lastShareTime = SystemClock.elapsedRealtime();
        // The file name is the MD5 of the invite link, so each player Id maps to one cached file
        // and the poster is drawn only when that file is absent.
        String fileName = CommonUtils.md5("https://m.scanapp.example/index.html?f=invite&p=" + mPlayer.Id) + ".png";
        File targetFile = new File(getExternalCacheDir(), fileName);
        String shareImagePath = targetFile.getAbsolutePath();
        if (!targetFile.exists()) {
            saveInviteImage(shareImagePath);
        }
        // destroy is called before any new share data is set.
        ShareUtils.newInstance().destroy();

        // Before a copy the share has empty text fields and the poster path; after it, a title and
        // the Id as content with no image path set.
        if (!copied) {
            ShareUtils.newInstance().setShareInf("", "", "", null);
            ShareUtils.newInstance().setShareImagePath(shareImagePath);
        } else {
            ShareUtils.newInstance().setShareInf("邀请码", mPlayer.Id, "", null);
        }
        ShareUtils.newInstance().show(this);
    }

    //分享弹窗
    private void showShareDialog() {
        // The share dialog reuses the penalty_rule layout, built by DialogFactory with top
        // gravity.
        View v = LayoutInflater.from(this).inflate(R.layout.penalty_rule, null);
        dialog = DialogFactory.createDialog(this, v, Gravity.TOP, 1.0, 0.0);
        ImageButton btnClose = (ImageButton) v.findViewById(R.id.btnClose);
        // titleView and backBtn are inherited fields, reassigned here to views inside the dialog.
        titleView = (TextView) v.findViewById(R.id.tvDialogTitle);
        titleView.setText(getResources().getString(R.string.share));
        backBtn = (TextView) v.findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The close button and the back view both only dismiss the dialog.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
