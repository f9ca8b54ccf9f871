/*
 * Builds the side drawer's content view and routes each tap on its rows to a screen, a dialog or
 * an update check. The host activity gets the view through onCreateView, which loads the context,
 * cache and cached Player before binding views. The host must then call setUp with its
 * DrawerLayout and Toolbar before openDrawer, closeDrawer or configuration changes are used.
 * onResume re-reads the cached Player to refresh name, signature, cache size and avatar. Callers
 * push state in through updateBatteryView, setMessageCount and setOrderCount, and the
 * booking-order screen reports its count back through onActivityResult with request code 1001.
 */
package com.caldelio.helper.home.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.mine.MineMVooWatchA;
import com.caldelio.Smarthelper.mine.MineSetClubTypeA;
import com.caldelio.Smarthelper.mine.help.MineWebContentA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.MineSetDistanceA;
import com.caldelio.helper.home.main.NewHomeFragment;
import com.caldelio.helper.home.main.TeamA;
import com.caldelio.helper.module.book.order.BookOrderListA;
import com.caldelio.helper.module.me.MyPointActivity;
import com.caldelio.helper.module.news.me.NewsFavA;
import com.caldelio.helper.utils.UnitUtils;
import com.caldelio.helper.utils.CacheUtils;
import com.caldelio.helper.utils.HardwareUtils;
import com.caldelio.helper.view.BatteryView;

import java.util.List;

import com.bumptech.glide.Glide;

import app.account.PlayerStore;

import app.util.ActionRegistry;
import app.util.AppUpdater;
import app.util.Navigator;

/**
 * Fragment user interface that appears as a set of sliding drawers on the left or right of the app.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private ImageView imageViewTitle;
    private RelativeLayout setClubTypeLayout;
    private RelativeLayout cacheLayout;
    private RelativeLayout shareLayout;
    private LinearLayout serviceLayout,wooChatLayout, inviteFriendsLayout;
    private TextView txtviewTitle,txtSign;
    private TextView distance;
    /**
     * Set by setUp together with mDrawerToggle and containerView; null until then.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * containerView is the drawer view that setUp looks up in the activity; rootView is the
     * inflated layout returned from onCreateView and searched by bindViews.
     */
    private View containerView,rootView;
    private Context mContext;
    private Player mPlayer;
    private ActionBarDrawerToggle mDrawerToggle;
    private BatteryView batteryView;
    private TextView messageBadge;
    private TextView bookOrderBadge;
    /**
     * Byte count last measured by updateCacheSize. onClick offers the clear dialog only while it
     * is above zero, and confirming that dialog resets it to 0.
     */
    public long cacheSize;
    private TextView txtCache;
    private VooCache mCache;
    private RelativeLayout mRelativeLayoutPrivate;
    private TextView txtVersion;
    /**
     * Progress dialog handed to AppUpdater while an update check runs; created in initHelpers.
     */
    private LoadingDialog shareHelper;

    /**
     * 关闭侧边栏
     */
    public void closeDrawer() {
        // Dereferences mDrawerLayout and containerView, so setUp must have run first; the same
        // holds for openDrawer.
        mDrawerLayout.closeDrawer(containerView);
    }

    /**
     * Measures the app cache through CacheUtils, stores the byte count for the cache row's click
     * handling, and shows it as a unit-scaled string from Formatter.formatFileSize.
     */
    private void updateCacheSize() {
        cacheSize = CacheUtils.getCacheSize(mContext);
        txtCache.setText(Formatter.formatFileSize(mContext, cacheSize));
    }

    /**
     * Shows only a toast when the com.tencent.mm package is absent; otherwise asks for
     * confirmation before launching that package.
     */
    private void showOpenWeChatDialog() {

        if (!isWeChatInstalled()) {
            Toast.makeText(getActivity(), R.string.check_wechat_app, Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.cor_wechat_service)
                .setMessage(R.string.open_wechat_service)
                .setNegativeButton(R.string.cancel_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // The intent names that package's launcher activity directly by component,
                        // so it relies on the installed-package check made before the dialog was
                        // shown.
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK starts the other app in its own task instead of stacking it on
                        // this app's back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Must run before bindViews and refreshProfile: bindViews reads mContext for the version
     * label, and refreshProfile and loadAvatar read mCache. mPlayer may be null when nothing is
     * cached; later readers check for that.
     */
    public void initHelpers() {

        mContext = getActivity();
        shareHelper = new LoadingDialog((Activity) mContext);
        mCache = VooCache.get(getActivity());
        mPlayer = PlayerStore.loadFrom(mCache);
    }

    /**
     * Shows the club-type row only when the host is a BaseA and HardwareUtils reports hardware for
     * it; any other host hides it. Needs bindViews to have set setClubTypeLayout.
     */
    private void updateClubTypeVisibility() {
        if (mContext instanceof BaseA) {
            if (HardwareUtils.hasHardware(((BaseA) mContext))) {
                setClubTypeLayout.setVisibility(View.VISIBLE);
            }else {
                setClubTypeLayout.setVisibility(View.GONE);
            }
        }else{
            setClubTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the views that later methods update and registers this fragment as the click listener
     * for the rows handled in onClick, which tells them apart by view id.
     */
    private void bindViews() {
        imageViewTitle = rootView.findViewById(R.id.imageViewTitle);
        setClubTypeLayout =  rootView.findViewById(R.id.setClubTypeLayout);
        cacheLayout = rootView.findViewById(R.id.cacheLayout);
        serviceLayout =  rootView.findViewById(R.id.serviceLayout);
        wooChatLayout =  rootView.findViewById(R.id.wooChatLayout);
        shareLayout =  rootView.findViewById(R.id.shareLayout);
        inviteFriendsLayout =  rootView.findViewById(R.id.inviteFriendsLayout);
        txtCache = rootView.findViewById(R.id.txtCache);
        txtviewTitle  =  rootView.findViewById(R.id.txtviewTitle);
        txtSign  =  rootView.findViewById(R.id.txtSign);
        distance  =  rootView.findViewById(R.id.txtDistance);
        batteryView = (BatteryView) rootView.findViewById(R.id.iconBattery);
        txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
        mRelativeLayoutPrivate  =  rootView.findViewById(R.id.re_about_privacy);
        mRelativeLayoutPrivate.setOnClickListener(this);
        imageViewTitle.setOnClickListener(this);
        setClubTypeLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        wooChatLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);

        //设置Sign区域右边显示的版本号
        TextView txtviewSignRight = rootView.findViewById(R.id.txtviewSignRight);
        // The label is the localized version prefix followed directly by the version name, with no
        // separator added here.
        txtviewSignRight.setText(CommonUtils.getStringResource(mContext, R.string.version)+CommonUtils.getVersionName(mContext));
        rootView.findViewById(R.id.layoutAppInfo_WeChat).setOnClickListener(this);
        //客服电话
        rootView.findViewById(R.id.layoutServiceCall).setOnClickListener(this);
        //消息中心
        rootView.findViewById(R.id.layoutMsgCenter).setOnClickListener(this);
        //收藏
        rootView.findViewById(R.id.collectLayout).setOnClickListener(this);
        //比赛直播
        rootView.findViewById(R.id.contestLayout).setOnClickListener(this);
        //预订订单
        rootView.findViewById(R.id.layoutBookOrder).setOnClickListener(this);
        //我的运动队
        rootView.findViewById(R.id.txtViewGroup).setOnClickListener(this);
        //礼品中心
        rootView.findViewById(R.id.layoutShopping_GiftCenter).setOnClickListener(this);
        rootView.findViewById(R.id.layoutReseller).setOnClickListener(this);
        //平台优惠券
        rootView.findViewById(R.id.layoutVoucher).setOnClickListener(this);
        rootView.findViewById(R.id.layoutMateDevice).setOnClickListener(this);
        //我的积分
        rootView.findViewById(R.id.point_layout).setOnClickListener(this);
        messageBadge = rootView.findViewById(R.id.layoutMsgCenter_BadgeView);
        bookOrderBadge = rootView.findViewById(R.id.layoutBookOrder_BadgeView);

    }

    /**
     * Returns false before setUp has supplied the DrawerLayout instead of dereferencing it, so it
     * can be called at any time.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(containerView);
    }

    //判断是否安装了微信
    public boolean isWeChatInstalled() {
        // Scans every installed package, with flags 0, for an exact match on com.tencent.mm and
        // stops at the first hit; a null list counts as not installed.
        List<PackageInfo> pInfo = mContext.getPackageManager().getInstalledPackages(0);
        boolean bAppFound = false;
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;

                if (pn.equals("com.tencent.mm")) {
                    bAppFound = true;
                    break;
                }
            }
        }
        return bAppFound;
    }

    /**
     * 加载头像
     */
    private void loadAvatar() {
        // Re-reads the cached player so that avatar changes made on other screens show up. Nothing
        // is loaded while there is no player or no Icon; Icon is appended to the image host's base URL.
        mPlayer = PlayerStore.loadFrom(mCache);
        if (mPlayer != null && mPlayer.Icon != null)
            Glide.with(mContext).load(AppConfig.getImageBaseUrl("https://oss.demo-site.example/") + "icon" + mPlayer.Icon)
                    .placeholder(R.drawable.no_avatar_icon).into(imageViewTitle);
    }

    /**
     * 刷新用户信息
     **/
    private void refreshProfile() {

        // Reads the cached player again on every call so that edits made on other screens appear.
        // With no player, the name, signature and cache size stay as they were, but loadAvatar
        // still runs and then skips loading.
        mPlayer = PlayerStore.loadFrom(mCache);
        if (mPlayer != null) {
            txtviewTitle.setText(mPlayer.Name);
            if (TextUtils.isEmpty(mPlayer.Sign)) {
                txtSign.setText(R.string.mine_title_deafault);
            } else {
                // Signatures longer than 15 characters are cut to the first 13 plus an ellipsis: a
                // 20-character signature shows 13 characters and "...", while one of exactly 15
                // shows whole.
                if (mPlayer.Sign.length() > 15)
                    txtSign.setText(mPlayer.Sign.subSequence(0, 13) + "...");
                else
                    txtSign.setText(mPlayer.Sign);
            }
            // The cache size is refreshed only when a player exists, so without one cacheSize
            // keeps its earlier value (0 at first), and tapping the cache row shows the tip
            // instead of the dialog.
            updateCacheSize();
        }
        loadAvatar();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(containerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used by the booking-order row. On RESULT_OK the count comes
        // from the "order" extra; a missing extra gives -1, which setOrderCount ignores.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                int count = data.getIntExtra("order", -1);
                setOrderCount(count);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Most cases log an event code first and then open a screen or dialog; ids not listed
        // reach default and do nothing.
        switch (v.getId()) {
            case R.id.imageViewTitle:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.08");
                startActivity(new Intent(mContext, MineMPersonalSetA.class));
                break;
            case R.id.setClubTypeLayout:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.09");
                startActivity(new Intent(mContext, MineSetClubTypeA.class));
                break;
            case R.id.cacheLayout:
                // A positive size asks for confirmation before clearing; zero, the value after a
                // clear or before any measurement, only shows the empty-cache tip. The event is
                // logged in both cases.
                if (cacheSize > 0) {
                    showClearCacheDialog();
                } else {
                    ToastUtils.showToastText(mContext, CommonUtils.getStringResource(mContext, R.string.cache_clear_content_tips));
                }
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.04");
                break;
            case R.id.serviceLayout:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.02");
                Navigator.startActivity(mContext, MineMVooWatchA.class);
                break;
            case R.id.wooChatLayout:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2003.6.2");
                startActivity(new Intent(mContext, VooChatA.class));
                break;
            case R.id.shareLayout:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.03");
                // This row runs an update check. With a network connection, shareHelper gets the
                // checking message and AppUpdater uses it as its progress dialog; offline, only a
                // toast is shown.
                if (CommonUtils.isNetworkAvailable(mContext)) {
                    shareHelper.setMessage(getResources().getString(R.string.checking_update));
                    new AppUpdater(mContext).checkUpdate(shareHelper);
                } else {
                    ToastUtils.showToastResId(mContext, R.string.network_exception);
                }
                break;
            case R.id.inviteFriendsLayout:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2007");
                startActivity(new Intent(mContext, InviteFriendsA.class));
                break;
            case R.id.re_about_privacy:
                // Opens the privacy page in MineWebContentA, which gets the page address and
                // screen title through the URL and TITLE extras.
                Intent intent = new Intent(getActivity(), MineWebContentA.class);
                intent.putExtra("URL", "https://service.demo-site.example/privacy_and.html");
                intent.putExtra("TITLE", getString(R.string.home_drawer_privacy_txt));
                startActivity(intent);
                break;
            case R.id.layoutAppInfo_WeChat:
                showOpenWeChatDialog();
                break;
            case R.id.layoutShopping_GiftCenter:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2021");
                startActivity(new Intent(mContext, GiftA.class));
                break;
            case R.id.layoutServiceCall:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.11.4.1");
                showCallDialog();
                break;
            case R.id.contestLayout:
                startActivity(new Intent(mContext, LiveMatchA.class));
                break;
            case R.id.collectLayout:
                startActivity(new Intent(mContext, NewsFavA.class));
                break;
            case R.id.txtViewGroup:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2011");
                startActivity(new Intent(mContext, TeamA.class));
                break;
            case R.id.layoutMateDevice:
                startActivity(new Intent(mContext, MineSetDistanceA.class));
                break;
            case R.id.layoutMsgCenter:
                // Clears both this badge and the one kept by the home page fragment at R.id.content.
                messageBadge.setVisibility(View.INVISIBLE);
                // The cast requires the fragment in R.id.content of the host activity to be a
                // NewHomeFragment.
                NewHomeFragment navigationFragment =
                        (NewHomeFragment) getActivity().getFragmentManager().findFragmentById(R.id.content);
                navigationFragment.updateMsgBadge(0);  // Clear unread message flag
                startActivity(new Intent(mContext, MsgCenterA.class));
                break;
            case R.id.layoutBookOrder:
                Intent bookIntent = new Intent(mContext, BookOrderListA.class);
                // Started for a result so that onActivityResult can refresh the order badge when
                // the list returns.
                startActivityForResult(bookIntent, 1001);
                break;
            case R.id.layoutVoucher:
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2023");
                startActivity(new Intent(mContext, VoucherListA.class));
                break;
            case R.id.layoutReseller:
                // Logged with a null context, and opens the same InviteFriendsA screen as the
                // invite-friends row.
                ActionRegistry.getEventLogAction().getMessage(null, null, "2022");
                startActivity(new Intent(mContext, InviteFriendsA.class));
                break;
            case R.id.point_layout:
                startActivity(new Intent(mContext, MyPointActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses mDrawerToggle, which exists only after setUp.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself. A
        // clickable root consumes taps on empty drawer areas, so they do not reach the content
        // beneath it.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rootView.setClickable(true);
        // Order matters: helpers supply mContext, bindViews supplies the views, and the last two
        // calls write into those views.
        initHelpers();
        bindViews();
        updateClubTypeVisibility();
        updateDistanceText();

        return rootView;
    }

    /**
     * Reuses the distance text view to announce a new version when
     * SmartHelperApplication.updateAvailable is set, in the lack colour; otherwise it leaves the
     * layout text as is. It is checked only when the view is created.
     */
    private void updateDistanceText() {
        if (SmartHelperApplication.updateAvailable) {
            distance.setText(getString(R.string.has_new_version));
            distance.setTextColor(getResources().getColor(R.color.phc_price_electricity_lack));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_example is handled here, and it is consumed; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the host, for example after MineMPersonalSetA edits the profile,
        // and shows the current unit name in txtVersion.
        refreshProfile();
        txtVersion.setText(UnitUtils.getUnitName());
    }

    /**
     * Shows the battery view only when gpsEnabled is true. A non-empty battery string is parsed as
     * a decimal int and set as the power; null or empty keeps the previous power.
     */
    public void updateBatteryView(boolean gpsEnabled, String battery) {
        batteryView.setVisibility(gpsEnabled ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(battery)) {
            int batt = Integer.parseInt(battery);

            batteryView.setPower(batt);
        }
    }

    /**
     * Zero or negative counts hide the badge with GONE; a positive count is shown as its decimal
     * text, for example 3 shows "3".
     */
    public void setMessageCount(int msgCount) {

        if (msgCount > 0) {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(msgCount + "");
        } else {
            messageBadge.setVisibility(View.GONE);
        }

    }

    /**
     * Negative counts change nothing, so -1, which onActivityResult passes when the extra is
     * missing, leaves the badge as it was; 0 hides it.
     */
    public void setOrderCount(int orderCount) {
        if (orderCount > 0) {
            bookOrderBadge.setVisibility(View.VISIBLE);
            bookOrderBadge.setText(orderCount + "");
        } else if (orderCount == 0) {
            bookOrderBadge.setVisibility(View.GONE);
        }

    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param toolbar      The toolbar of the activity.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, Toolbar toolbar, DrawerLayout drawerLayout) {
        // containerView is found in the activity, so this must run once the fragment's view is
        // part of the activity layout. openDrawer, closeDrawer and onConfigurationChanged depend
        // on the fields set here.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle provides convenient helpers for tying together the
        // prescribed interactions between a top-level sliding drawer and the action bar.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, 0, 0) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would return null; isAdded skips the menu refresh then.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // The toggle still receives drawer events through the listener above, but it draws no
        // indicator on the toolbar.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

    }

    /**
     * Confirming clears the cache and sets both the label and cacheSize to zero without measuring
     * again, so the next tap shows the empty-cache tip.
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.txt_prompt).setMessage(R.string.whether_clear_app_cache)
                .setNegativeButton(R.string.cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CacheUtils.clearAppCache(mContext);
                        txtCache.setText("0KB");
                        cacheSize = 0;
                        ToastUtils.showToastText(mContext, CommonUtils.getStringResource(mContext, R.string.cache_clear_success));
                    }
                }).show();
    }

    private void showCallDialog() {
        // is_only_call is a format string whose placeholder receives the service number; the same
        // number is dialed on confirm.
        String content = getResources().getString(R.string.is_only_call);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.txt_prompt).setMessage(String.format(content, AppConfig.getServicePhone()))
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.11.4.1.1");
                        dialog.dismiss();
                        // ACTION_DIAL opens a dialer with the number filled in instead of placing
                        // the call; the resolveActivity check skips startActivity when no app can
                        // handle it.
                        final Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + AppConfig.getServicePhone()));
                        if (intent.resolveActivity(mContext.getPackageManager()) != null)
                            startActivity(intent);
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2006.11.4.1.2");
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
        //注意show方法要在getButton方法之前
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.argb(255, 35, 159, 242));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.argb(222, 0, 0, 0));

    }
}
