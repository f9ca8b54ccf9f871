/*
 * Fills the side drawer with the player's name, a shortened signature, the avatar, the image cache
 * size and the version, and routes taps on its rows to other screens, the update check, cache
 * clearing and app sharing. onCreateView calls initData and then initViews, and onResume re-reads
 * the Player from DataCache on every resume so that changes made elsewhere appear. The host must
 * call setupDrawer before openDrawer or any configuration change, because the drawer fields stay
 * null until then. Sharing goes through shareWithCooldown, which compares the time against
 * lastShareTime stamped by showShareDialog.
 */
package com.caldelio.helper.home.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.mine.MineMVooWatchA;
import com.caldelio.Smarthelper.mine.MineSetClubTypeA;
import com.caldelio.Smarthelper.mine.help.MineHelpSupportA;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.Smarthelper.utils.IntentUtil;
import com.caldelio.Smarthelper.utils.UpdateChecker;
import com.caldelio.common.util.AppUtil;
import com.caldelio.common.util.DataCache;
import com.caldelio.common.util.LoadingDialog;
import com.caldelio.common.util.ToastUtil;
import com.caldelio.helper.home.Activity.VooChatA;
import com.caldelio.helper.view.BatteryView;

import java.io.File;

/**
 * 侧滑菜单侧边fragment
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in initData. Clicks, dialogs and image loading all use it.
     */
    public Context context;
    public LoadingDialog loadingDialog;
    public DataCache dataStore;
    public Player player;

    private View rootView;
    private View drawerView;
    private DrawerLayout drawerLayout;
    /**
     * Stays null until setupDrawer runs, yet onConfigurationChanged dereferences it.
     */
    ActionBarDrawerToggle drawerToggle;
    private RelativeLayout clubTypeLayout, clearCacheLayout, updateLayout;
    private LinearLayout watchLayout, chatLayout, shareLayout, supportLayout;
    private ImageView avatarImage;
    private TextView usernameText, signText;
    private BatteryView batteryView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.drawer_new_home, container, false);
        // A clickable root consumes touches on the drawer's empty areas, so they do not fall
        // through to the views beneath it.
        rootView.setClickable(true);
        // initData must come first, because initViews uses context to build the version text.
        initData();
        initViews();
        return rootView;
    }


       public void initData() {
        context = getActivity();
        loadingDialog=new LoadingDialog(context);
        dataStore = DataCache.getInstance(getActivity());
        // Null when no Player has been cached yet.
        player = (Player) dataStore.getObject(Player.class.getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();

    }

    private void refreshUserInfo() {
        player = (Player) dataStore.getObject(Player.class.getSimpleName());
        // Without a cached Player, the name, signature and cache size keep their earlier text, but
        // loadAvatar still runs and makes its own null check.
        if (player != null) {
            // 昵称和签名
            usernameText.setText(player.Name);
            if (TextUtils.isEmpty(player.Sign)) {
                signText.setText(R.string.home_sign);
            } else {
                // A signature longer than 15 characters is cut to its first 13 plus "...". A
                // 20-character signature shows as 16 characters, and one of exactly 15 is shown
                // whole.
                if (player.Sign.length() > 15) {
                    signText.setText(player.Sign.subSequence(0, 13) + "...");
                } else {
                    signText.setText(player.Sign);
                }
            }

            calculateCacheSize();
        }

        loadAvatar();
    }

    private void loadAvatar() {
        player = (Player) dataStore.getObject(Player.class.getSimpleName());


        // 头像
        if (player != null && player.Icon != null) {
            // Icon is appended directly to a fixed base URL with no separator added, so the value
            // must carry its own leading path part.
            Glide.with(context)
                    .load("http://resource.acme.example/icon" + player.Icon)
                    .a(R.drawable.ic_user_photo)
                    .into(avatarImage);
        }
    }



    private void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_personal);
        clubTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sate);
        clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_clear);
        watchLayout = (LinearLayout) rootView.findViewById(R.id.ll_watch);
        chatLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.ll_update);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        supportLayout = (LinearLayout) rootView.findViewById(R.id.ll_support);
        // This field is declared further down, next to the cache size it displays.
        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        signText = (TextView) rootView.findViewById(R.id.tv_user_sign);
        batteryView = (BatteryView) rootView.findViewById(R.id.batteryView);

        // 事件监听
        avatarImage.setOnClickListener(this);
        clubTypeLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        watchLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);

        // 版本信息
        ((TextView) rootView.findViewById(R.id.tv_version_name)).setText(AppUtil.getString(context,R.string.current_version_header_text) + AppUtil.getVersionName(context));

    }

    /**
     * Visibility is applied every time. A null or empty battery keeps the previous power level,
     * and a non-numeric string makes Integer.parseInt throw NumberFormatException. For example,
     * "80" calls setPower(80).
     */
    public void updateBattery(boolean isShow, String battery) {
        batteryView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(battery)) {
            int percent = Integer.parseInt(battery);
            batteryView.setPower(percent);
        }
    }

    /**
     * 打开drawerLayout
     */
    public void openDrawer() {
        // Requires setupDrawer to have run; otherwise drawerLayout and drawerView are null.
        drawerLayout.openDrawer(drawerView);
    }


    public void setupDrawer(int fragmentId, Toolbar toolbar, DrawerLayout drawerLayout) {
        // fragmentId is looked up in the activity, so it must be the id of the view that holds
        // this fragment inside drawerLayout.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Both description resource ids are passed as 0.
        drawerToggle = new DrawerToggle(this, getActivity(), this.drawerLayout, toolbar, 0, 0);


        // Posting defers DrawerOpenTask until the drawer layout's message queue runs it, which
        // happens after the current setup pass.
        this.drawerLayout.post(new DrawerOpenTask(this));
        // Registered as a drawer listener so that the toggle follows the drawer's slide and open
        // state.
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.a(false);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action_code item is handled here. It shows a toast and consumes the event, and
        // all other items go to the superclass.
        if (item.getItemId() == R.id.action_code) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Most rows log an analytics event and then open a screen. The share row logs its event
        // inside showShareDialog instead.
        switch (v.getId()) {
            case R.id.iv_personal:
                Analytics.getInstance().getMessage(context, null, "2006.08");
                startActivity(new Intent(context, MineMPersonalSetA.class));
                break;
            case R.id.rl_sate:
                Analytics.getInstance().getMessage(context, null, "2006.09");
                startActivity(new Intent(context, MineSetClubTypeA.class));
                break;

            case R.id.ll_watch:
                //我的关注
                Analytics.getInstance().getMessage(context, null, "2006.02");
                IntentUtil.startActivity(context, MineMVooWatchA.class);
                break;
            case R.id.ll_chat:
                //我的球圈
                Analytics.getInstance().getMessage(context, null, "2003.6.2");
                startActivity(new Intent(context, VooChatA.class));
                break;
            case R.id.ll_update:
                //检查更新
                Analytics.getInstance().getMessage(context, null, "2006.03");
                // Without a network only a toast appears. Otherwise the dialog is shown first and
                // then handed to UpdateChecker along with the check.
                if (AppUtil.isNetworkAvailable(context)) {
                    loadingDialog.show(getResources().getString(R.string.personalset_ver_checking_text));
                    new UpdateChecker(context).check(loadingDialog);
                } else {
                    ToastUtil.show(context, R.string.alert_network_disconnect);
                }
                break;

            case R.id.ll_share:
                //分享应用
                shareWithCooldown();
                break;
            case R.id.ll_support:
                //支持与帮助
                Analytics.getInstance().getMessage(context, null, "2006.11");
                startActivity(new Intent(context, MineHelpSupportA.class));
                break;
            case R.id.rl_clear:
                // cacheSize stays null until calculateCacheSize finds an existing directory. Null
                // and 0 both lead to the no-cache toast, and the analytics event is logged in both
                // branches.
                if (cacheSize != null && cacheSize > 0) {
                    showClearCacheDialog();
                } else {
                    ToastUtil.show(context, AppUtil.getString(context,R.string.no_cache_msg));
                }
                Analytics.getInstance().getMessage(context, null, "2006.04");
                break;

        }
    }


    //显示清除缓存dialog
    boolean dialogShowing;

    private void showClearCacheDialog() {
        if (!dialogShowing) {
            dialogShowing = true;
            new AlertDialog.Builder(getActivity()).setTitle(com.caldelio.frame.R.string.app_dialog_alert_title)
                    .setMessage(R.string.app_dialog_alert)
                    .setNegativeButton(com.caldelio.frame.R.string.cancel, new ClearCacheCancelListener(this))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    })
                    .setPositiveButton(R.string.app_button_queren_text, new ClearCacheConfirmListener(this)).show();
        }
    }

    TextView cacheSizeText;
    //缓存文件大小（kb）
    Double cacheSize;

    //计算清除缓存
    private void calculateCacheSize() {
        String dataSize = "0KB";
        File dir = ImageLoader.getInstance().c().getDirectory();
        if (dir.exists()) {
            // 3,500,000 bytes becomes 3417 KB, and 3417 / 1024 × 100 = 333.69 rounds to 334,
            // giving "3.34MB". Sizes under 1024 KB print as a double, such as "512.0KB". A missing
            // directory shows "0KB" and leaves cacheSize unchanged.
            cacheSize = (double) (AppUtil.getDirSize(dir) / 1024L);
            if (cacheSize >= 1024) {
                dataSize = Math.round(cacheSize / 1024 * 100) / 100.0 + "MB";
            } else {
                dataSize = cacheSize + "KB";
            }
        }
        cacheSizeText.setText(dataSize);
    }


    //分享内容
    private String shareTitle = "ACME智能助手";
    private String shareText = "专业高尔夫球场测距工具,免费提供全国500+球会数据,欢迎下载使用!";
    private String shareUrl = "http://m.acme.example/appinstall.html?c=9009";
    /**
     * Resolved once when the fragment is constructed; showShareDialog appends "voo.png" to it.
     */
    private String shareImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acme/";
    protected OnekeyShare oneKeyShare;


    /**
     * Starts at 0, so the first tap passes the cooldown once the device has been up for at least
     * 1.5 s.
     */
    private long lastShareTime = 0;

    public void showShareDialog() {

        // Stamped before the dialog is built, so the cooldown counts from each time a dialog
        // opens.
        lastShareTime = SystemClock.elapsedRealtime();
        // The same OnekeyShare is reused across calls, and every setting below is applied to it
        // again each time.
        if (oneKeyShare == null) {
            oneKeyShare = new OnekeyShare();
        }
        oneKeyShare.disableSSOWhenAuthorize();
        oneKeyShare.setNotification(android.R.drawable.ic_menu_info_details, getString(com.caldelio.frame.R.string.app_name));
        oneKeyShare.setTitle(shareTitle);
        oneKeyShare.setText(shareText);
        oneKeyShare.setImagePath(shareImagePath + "voo.png");
        oneKeyShare.setUrl(shareUrl);
        oneKeyShare.setSite(getString(com.caldelio.frame.R.string.app_name));
        oneKeyShare.setDialogMode();
        // Six platforms are hidden from the share panel.
        oneKeyShare.addHiddenPlatform(SinaWeibo.NAME);
        oneKeyShare.addHiddenPlatform(TencentWeibo.NAME);
        oneKeyShare.addHiddenPlatform(Email.NAME);
        oneKeyShare.addHiddenPlatform(ShortMessage.NAME);
        oneKeyShare.addHiddenPlatform(QQ.NAME);
        oneKeyShare.addHiddenPlatform(QZone.NAME);
        oneKeyShare.show(context);
        Analytics.getInstance().getMessage(context, null, "2007");
    }

    // 1.5秒内不重复弹出分享
    public void shareWithCooldown() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not change when the wall clock is adjusted. With a share at 10,000
        // ms, a tap at 11,200 ms (1,200 apart) is ignored, while one at 11,600 ms (1,600 apart)
        // opens the dialog.
        if (now - lastShareTime >= 1500) {
            showShareDialog();
        }
    }
}
