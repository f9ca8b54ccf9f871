/*
 * Shows the current player's card: name, formatted Id, signature, avatar, a grade badge from
 * cached main-page data, and a QR code encoding "add_friend:" followed by the player's Id.
 * bindPlayerInfo must run before generateQrCode, because bindPlayerInfo is where mPlayer is
 * reloaded from the cache. Each of the three loading helpers returns without changes when there is
 * no player.
 */
package com.caldelio.Smarthelper.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.QrCodeUtils;
import com.caldelio.helper.view.RoundImageView;

import com.bumptech.glide.Glide;

import app.account.PlayerStore;

public class QrCardActivity extends BaseA {

    @BindView(R.id.ivCode)
    ImageView ivCode;
    @BindView(R.id.tvId)
    TextView tvId;
    @BindView(R.id.user_image)
    RoundImageView userImage;
    @BindView(R.id.iv_user_grand)
    ImageView ivUserGrand;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_sign)
    TextView userSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_card);
        ButterKnife.bind(this);
        title(R.string.customer_detial);
        bindPlayerInfo();
        generateQrCode();
    }

    public final void loadUserGrade() {
        if (mPlayer == null) {
            return;
        }
        // The cache key is the class's simple name followed by the Id; for example, Id 42 reads
        // "ResultLoadMainPage42". A missing entry leaves the badge as the layout set it.
        ResultLoadMainPage resultLoadMainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage
                .class.getSimpleName() + mPlayer.Id);
        if (resultLoadMainPage != null) {
            CommonUtils.setLogoByIndex(ivUserGrand, resultLoadMainPage.UserGrade);
        }
    }

    public final void generateQrCode() {
        if (mPlayer == null) {
            return;
        }
        // Square bitmap of 246 dp per side, converted to pixels; a null bitmap leaves the
        // ImageView unchanged.
        Bitmap qrCode = QrCodeUtils.createQrCode("add_friend:" + mPlayer.Id,
                CommonUtils.dpToPx(246.0F), CommonUtils.dpToPx(246.0F), null);
        if (qrCode != null) {
            ivCode.setImageBitmap(qrCode);
        }
    }

    public final void loadUserIcon() {
        // Skipped when there is no player or no icon. Icon is appended to the image host's prefix.
        if (mPlayer != null && mPlayer.Icon != null) {
            Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.appmaker-cdn.example/") + "icon" + mPlayer.Icon)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.app_icon_default)
                    .into(userImage);
        }
    }

    /**
     * 绑定当前用户的个人信息
     */
    public final void bindPlayerInfo() {
        this.mPlayer = PlayerStore.loadFrom(mVooCache);
        if (this.mPlayer != null) {
            userName.setText(mPlayer.Name);
            tvId.setText(String.format(getString(R.string.voo_id_with_param), mPlayer.Id));
            if (TextUtils.isEmpty(mPlayer.Sign)) {
                userSign.setText(R.string.player_no_single);
            } else {
                // A signature over 15 characters is cut to its first 13 plus "...", so a
                // 20-character one shows as 16 characters; one of 14 or 15 characters is shown
                // whole.
                if (mPlayer.Sign.length() > 15) {
                    userSign.setText(mPlayer.Sign.subSequence(0, 13) + "...");
                } else {
                    userSign.setText(mPlayer.Sign);
                }
            }
        }
        // Called even when no player was loaded; both methods return early in that case.
        loadUserIcon();
        loadUserGrade();
    }
}
