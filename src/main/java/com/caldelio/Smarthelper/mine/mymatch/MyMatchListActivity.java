/*
 * Shows the one match held in MyMatchCache, refreshes its status and groups from the server, and
 * lets the user scan a QR code or go on to scoring. onCreate binds the views and checks storage
 * permission. loadData then reads the cache: with a valid match it calls checkMatchStatus, which
 * on a changed status saves the match and calls loadGroupPlayers, and every path that is not a
 * token expiry ends in refreshMatchDetails on the UI thread. The shared dataFetched flag decides
 * whether onResume repeats this network path or only redraws from the cache. Clicking the
 * start-hole row opens scoring when a start hole is cached; otherwise it opens hole selection, and
 * the chosen hole is saved before scoring opens.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import app.mymatch.MyMatchCache;

/**
 * Acts as its own click listener for the scan button and the start-hole row; onClick passes each
 * click to BaseA first.
 */
public class MyMatchListActivity extends BaseA {
    public LinearLayout noMatchLayout;
    public LinearLayout matchContentLayout;
    public LinearLayout bottomLayout;
    public LinearLayout scanButton;
    public RelativeLayout startHoleLayout;

    public TextView playersText;
    public TextView matchNameText;
    public TextView statusText;
    public TextView courseNameText;
    public TextView roundDateText;
    public TextView startHoleText;
    public TextView groupNameText;

    /**
     * Match last read from the cache. Network callbacks change it in place and save it back. It is
     * null when the cache has no match and after onDestroy.
     */
    public MyMatchItem currentMatch;
    public android.app.AlertDialog loadingDialog;
    /**
     * Set once a load attempt ends, whether from an empty cache, a server answer or a non-expiry
     * error. While it is false, onResume runs the full loadData; after that, onResume only redraws
     * from the cache. A token expiry leaves it false.
     */
    public boolean dataFetched = false;

    private void dismissLoadingDialog() {
        try {
            // isShowing is checked so a dialog that is already gone is not dismissed again.
            // Nulling the field makes a second call do nothing, and any exception is logged so
            // teardown carries on.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            android.util.Log.e("MyMatchListActivity", "dismissLoadingDialog: 关闭失败", e);
        }
    }

    /**
     * The expired login's dialog asks to add the match again, so the cached match is dropped
     * first. Then a fresh instance of this screen is started and the current one finished, so the
     * new screen shows the empty state with the scan button.
     */
    private void restartActivity(android.content.DialogInterface dialog, int which) {
        MyMatchCache.getInstance().clear(this);
        Intent intent = new Intent(this, MyMatchListActivity.class);
        // finish() below removes this instance, so the new one starts in onCreate and reads the
        // cache that was just cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void retryCameraPermission(android.content.DialogInterface dialog, int which) {
        // Request code 1001 matches the @AfterPermissionGranted annotation on
        // requestCameraPermission, so when the user grants access, EasyPermissions calls that
        // method again and the scanner opens.
        EasyPermissions.requestPermissions(this, getString(R.string.text_scan_needs_camera_permission), 1001, Manifest.permission.CAMERA);
    }

    private void openAppSettings(android.content.DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in settings, where storage access can
        // be granted.
        intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Dismissing the storage dialog with back or an outside tap closes the screen, like the cancel
     * button but without the toast.
     */
    private void finishOnCancel(android.content.DialogInterface dialog) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_match_list_activity);
        title(R.string.text_my_matches);
        backWord(R.string.text_back);

        // Views are bound before the permission check, so onResume finds noMatchLayout set even
        // when onCreate returns early.
        initViews();

        // When the storage dialog is shown, onCreate returns here without loading.
        if (!checkStoragePermission()) {
            return;
        }

        loadData();
    }

    /**
     * Runs from the scan button, and again through EasyPermissions after request 1001 is granted.
     * With camera access it opens the scanner with scan_type 2. Without it, a dialog that cannot
     * be cancelled explains the need, and its OK button asks for the permission again.
     */
    @AfterPermissionGranted(1001)
    private void requestCameraPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(mContext, QrCodeActivity.class);
            intent.putExtra("scan_type", 2);
            startActivity(intent);
        } else {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.title_camera_permission_scan)
                    .setMessage(R.string.message_scan_camera_permission)
                    .setPositiveButton("确定", (dialog, which) -> retryCameraPermission(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Returns false and shows the settings dialog when writing to external storage is not granted;
     * onCreate then skips its own loadData.
     */
    public final boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionDialog();
            return false;
        }
        return true;
    }

    public final void showStoragePermissionDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要存储权限")
                .setMessage("读取比赛数据需要存储权限，请在设置中允许访问设备存储")
                .setPositiveButton("去设置", (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> {
                    Toast.makeText(this, "未授权存储权限，无法读取比赛数据", Toast.LENGTH_LONG).show();
                    finish();
                })
                .setOnCancelListener(dialog -> finishOnCancel(dialog))
                .setCancelable(true)
                .show();
    }

    /**
     * Returns true only when msg contains ERR.22, which is treated as an expired token; a null msg
     * returns false. The dialog is posted to the UI thread because the callers are network
     * callbacks. On true, callers neither set dataFetched nor redraw.
     */
    public final boolean handleTokenExpired(String msg) {
        if (msg != null && msg.contains("ERR.22")) {
            android.util.Log.e("MyMatchListActivity", "handleTokenExpired: Token已失效，账号已在其他地方登录");
            runOnUiThread(() -> showLoginExpiredDialog());
            return true;
        }
        return false;
    }

    private void showLoginExpiredDialog() {
        // A network callback can arrive after the screen starts closing, and no dialog is shown on
        // a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle("登录已过期")
                .setMessage("您的登录已过期，请重新添加比赛。")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> restartActivity(dialog, which))
                .show();
    }

    public final void initViews() {
        noMatchLayout = findViewById(R.id.no_match_layout);
        matchContentLayout = findViewById(R.id.match_content_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        scanButton = findViewById(R.id.scan_button);
        startHoleLayout = findViewById(R.id.start_hole_layout);
        playersText = findViewById(R.id.players_text);

        matchNameText = findViewById(R.id.match_name_text);
        statusText = findViewById(R.id.status_text);
        courseNameText = findViewById(R.id.course_name_text);
        roundDateText = findViewById(R.id.round_date_text);
        startHoleText = findViewById(R.id.start_hole_text);
        groupNameText = findViewById(R.id.group_name_text);

        // Both views are routed to this activity's onClick.
        scanButton.setOnClickListener(this);
        startHoleLayout.setOnClickListener(this);
    }

    public final void loadData() {
        // The cache may hold no match, or a match whose MatchId is 0 or less; both count as no
        // match.
        currentMatch = MyMatchCache.getInstance().load(mContext);

        if (currentMatch != null && currentMatch.MatchId > 0) {
            // dataFetched stays false until a callback of checkMatchStatus sets it, so a resume in
            // between starts another check.
            checkMatchStatus();
        } else {
            noMatchLayout.setVisibility(View.VISIBLE);
            matchContentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            dataFetched = true;
        }
    }

    /**
     * Asks the server for the match status by MatchId. When the status is unchanged, the screen is
     * redrawn from memory. When it changed, the new Status and MatchRound are saved and the groups
     * are fetched for that round. An error other than an expired token redraws from the cached
     * data.
     */
    public final void checkMatchStatus() {
        if (currentMatch == null) {
            dataFetched = true;
            return;
        }

        VooTourAction.getInstance().getMatchStatus(new NetworkCallback<ResultMatchStatus>() {

            @Override
            public void onSuccess(ResultMatchStatus result) {
                // This flag is set before the null check, so a null result still stops onResume
                // from reloading, while the screen stays as it was. A late answer after onDestroy
                // cleared the match is dropped.
                dataFetched = true;

                if (result != null && currentMatch != null) {
                    // Example: cached Status 0 and server Status 1 saves the match as 1 with the
                    // server's round and then calls loadGroupPlayers; cached 1 and server 1 only
                    // redraws.
                    int oldStatus = currentMatch.Status;
                    int newStatus = result.Status;

                    if (oldStatus == newStatus) {
                        runOnUiThread(() -> refreshMatchDetails());
                    } else {
                        // currentMatch is updated in place before the save, so loadGroupPlayers
                        // reads the new MatchRound.
                        currentMatch.Status = newStatus;
                        currentMatch.MatchRound = result.MatchRound;
                        MyMatchCache.getInstance().save(mContext, currentMatch);
                        // Redrawing on this path is left to the callbacks of loadGroupPlayers.
                        loadGroupPlayers();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                android.util.Log.e("MyMatchListActivity", "checkMatchStatus: 接口调用失败, msg=" + msg);
                if (!handleTokenExpired(msg)) {
                    dataFetched = true;
                    runOnUiThread(() -> refreshMatchDetails());
                }
            }
        }, currentMatch.MatchId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every later step writes to the bound views, so nothing is done without them.
        if (noMatchLayout == null) {
            return;
        }

        // Until a load has finished, each resume retries the network path. After that only the
        // cache is reloaded, which picks up anything other screens saved there.
        if (!dataFetched) {
            loadData();
        } else {
            refreshFromCache();
        }
    }

    /**
     * Reloads currentMatch from the cache and redraws it with no network call. Unlike
     * refreshMatchDetails, a missing match switches the screen to the empty state.
     */
    public final void refreshFromCache() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        currentMatch = MyMatchCache.getInstance().load(mContext);

        if (currentMatch != null && currentMatch.MatchId > 0) {
            noMatchLayout.setVisibility(View.GONE);
            matchContentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            matchNameText.setText(currentMatch.MatchName != null ? currentMatch.MatchName : "");
            statusText.setText(getStatusText(currentMatch.Status));
            setStatusBackground(currentMatch.Status);
            courseNameText.setText(currentMatch.CourseName != null ? currentMatch.CourseName : "");
            roundDateText.setText(currentMatch.RoundDate != null ? currentMatch.RoundDate : "");
            startHoleText.setText(formatStartHole());
            groupNameText.setText(currentMatch.GroupName != null ? currentMatch.GroupName : "");
            // The players line is cleared first so a match without groups shows no old names. When
            // groups exist, bindGroupInfo fills it and also overwrites groupNameText.
            playersText.setText("");

            if (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
                bindGroupInfo(currentMatch.GroupList);
            }
        } else {
            noMatchLayout.setVisibility(View.VISIBLE);
            matchContentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches groups and players by MatchId, AuthToken and round, copies them into the cached
     * model and saves it. With no match or no AuthToken it only marks the load as done and redraws
     * nothing.
     */
    public final void loadGroupPlayers() {
        if (currentMatch == null || currentMatch.AuthToken == null) {
            dataFetched = true;
            return;
        }

        // Rounds of 0 or below are sent as 0; for example, MatchRound -1 sends 0 and MatchRound 2
        // sends 2.
        int matchRound = (currentMatch.MatchRound > 0) ? currentMatch.MatchRound : 0;

        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {

            @Override
            public void onSuccess(ResultGroupPlayers result) {
                dataFetched = true;

                // An empty or null group list from the server leaves the cached groups unchanged.
                // The details are redrawn either way, so the new status saved before this request
                // is shown.
                if (result != null && result.GroupList != null && !result.GroupList.isEmpty()
                        && currentMatch != null) {
                    // Server beans are copied field by field into the cache's own GroupInfo and
                    // PlayerInfo types. A group whose Players is null keeps Players unset instead
                    // of getting an empty list.
                    List<MyMatchItem.GroupInfo> groupList = new ArrayList<>();
                    for (ResultGroupPlayers.GroupData gd : result.GroupList) {
                        MyMatchItem.GroupInfo group = new MyMatchItem.GroupInfo();
                        group.GroupId = gd.GroupId;
                        group.GroupName = gd.GroupName;
                        group.Round = gd.Round;
                        group.BeginTime = gd.BeginTime;

                        if (gd.Players != null) {
                            List<MyMatchItem.PlayerInfo> playerList = new ArrayList<>();
                            for (ResultGroupPlayers.PlayerData pd : gd.Players) {
                                MyMatchItem.PlayerInfo player = new MyMatchItem.PlayerInfo();
                                player.PlayerId = pd.PlayerId;
                                player.PlayerName = pd.PlayerName;
                                player.PlayerCard = pd.PlayerCard;
                                player.EnName = pd.EnName;
                                player.Nation = pd.Nation;
                                player.NationIcon = pd.NationIcon;
                                player.HeadPic = pd.HeadPic;
                                player.Pair = pd.Pair;
                                playerList.add(player);
                            }
                            group.Players = playerList;
                        }
                        groupList.add(group);
                    }

                    currentMatch.GroupList = groupList;

                    // Group names are joined with commas and null names are skipped without an
                    // extra comma; for example, names A, null and B give "A, B".
                    StringBuilder groupNameBuilder = new StringBuilder();
                    for (ResultGroupPlayers.GroupData gd : result.GroupList) {
                        if (gd.GroupName != null) {
                            if (groupNameBuilder.length() > 0) {
                                groupNameBuilder.append(", ");
                            }
                            groupNameBuilder.append(gd.GroupName);
                        }
                    }
                    currentMatch.GroupName = groupNameBuilder.toString();

                    MyMatchCache.getInstance().save(mContext, currentMatch);
                }
                runOnUiThread(() -> refreshMatchDetails());
            }

            @Override
            public void onError(String msg) {
                android.util.Log.e("MyMatchListActivity", "loadGroupPlayers: 接口调用失败, msg=" + msg);
                if (!handleTokenExpired(msg)) {
                    dataFetched = true;
                    runOnUiThread(() -> refreshMatchDetails());
                }
            }
        }, currentMatch.MatchId, currentMatch.AuthToken, matchRound);
    }

    /**
     * Draws currentMatch into the detail views. It does nothing while the screen is closing or
     * when no valid match is held, so a failed request never switches to the empty state.
     */
    public final void refreshMatchDetails() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (currentMatch == null || currentMatch.MatchId <= 0) {
            return;
        }

        noMatchLayout.setVisibility(View.GONE);
        matchContentLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        matchNameText.setText(currentMatch.MatchName != null ? currentMatch.MatchName : "");
        statusText.setText(getStatusText(currentMatch.Status));
        setStatusBackground(currentMatch.Status);
        courseNameText.setText(currentMatch.CourseName != null ? currentMatch.CourseName : "");
        roundDateText.setText(currentMatch.RoundDate != null ? currentMatch.RoundDate : "");
        startHoleText.setText(formatStartHole());
        groupNameText.setText(currentMatch.GroupName != null ? currentMatch.GroupName : "");
        playersText.setText("");

        if (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            bindGroupInfo(currentMatch.GroupList);
        }
    }

    /**
     * Status 0 is not started, 1 is in progress and 2 is finished; any other value reads as
     * unknown. setStatusBackground uses the same three values.
     */
    public final String getStatusText(int status) {
        switch (status) {
            case 0: return "未开始";
            case 1: return "进行中";
            case 2: return "已结束";
            default: return "未知";
        }
    }

    /**
     * Picks the status badge drawable for the same three values as getStatusText, with a plain
     * badge for any other value.
     */
    public final void setStatusBackground(int status) {
        if (statusText == null) {
            return;
        }

        int bgResId;
        switch (status) {
            case 0:
                bgResId = R.drawable.bg_match_status_not_started;
                break;
            case 1:
                bgResId = R.drawable.bg_match_status_in_progress;
                break;
            case 2:
                bgResId = R.drawable.bg_match_status_finished;
                break;
            default:
                bgResId = R.drawable.bg_match_status;
                break;
        }
        statusText.setBackgroundResource(bgResId);
    }

    /**
     * Builds one comma-joined line of group names and one space-joined line of at most 8 player
     * names across all groups. Each player shows PlayerName, or EnName when that is empty; players
     * with neither are skipped and not counted. Example: groups of 5 and 6 named players show all
     * 5 from the first group and 3 from the second.
     */
    public final void bindGroupInfo(List<MyMatchItem.GroupInfo> groups) {
        StringBuilder groupNameBuilder = new StringBuilder();
        StringBuilder playersBuilder = new StringBuilder();
        int totalPlayerCount = 0;
        int maxPlayerCount = 8;

        for (MyMatchItem.GroupInfo group : groups) {
            if (group.GroupName != null) {
                if (groupNameBuilder.length() > 0) {
                    groupNameBuilder.append(", ");
                }
                groupNameBuilder.append(group.GroupName);
            }

            // The outer check skips whole groups once 8 names are shown; the inner break stops
            // partway through a group.
            if (group.Players != null && totalPlayerCount < maxPlayerCount) {
                for (MyMatchItem.PlayerInfo player : group.Players) {
                    if (totalPlayerCount >= maxPlayerCount) {
                        break;
                    }
                    String name = null;
                    if (player.PlayerName != null && !player.PlayerName.isEmpty()) {
                        name = player.PlayerName;
                    } else if (player.EnName != null && !player.EnName.isEmpty()) {
                        name = player.EnName;
                    }

                    if (name != null) {
                        if (playersBuilder.length() > 0) {
                            playersBuilder.append(" ");
                        }
                        playersBuilder.append(name);
                        totalPlayerCount++;
                    }
                }
            }
        }

        groupNameText.setText(groupNameBuilder.toString());
        playersText.setText(playersBuilder.toString());
    }

    /**
     * Turns the cached StartHole code into a label ending in 洞. A code that starts with a digit,
     * or is one character long, gets 洞 added as it is. Otherwise its first character is matched as
     * a prefix of OutName, then of InName, and the full matching name replaces that character.
     * Example: code X10 with an OutName starting with X gives OutName + "10洞"; with no matching
     * name it gives X10洞.
     */
    public final String formatStartHole() {
        if (currentMatch == null) {
            return "";
        }

        String startHole = currentMatch.StartHole;
        if (startHole == null || startHole.isEmpty()) {
            return "";
        }

        char firstChar = startHole.charAt(0);
        if (Character.isDigit(firstChar) || startHole.length() <= 1) {
            return startHole + "洞";
        }

        String inPart = startHole.substring(0, 1);
        String outPart = startHole.substring(1);

        String fullName = null;

        // OutName is checked first, so when both names start with the same character, OutName is
        // used.
        if (currentMatch.OutName != null && currentMatch.OutName.startsWith(inPart)) {
            fullName = currentMatch.OutName;
        } else if (currentMatch.InName != null && currentMatch.InName.startsWith(inPart)) {
            fullName = currentMatch.InName;
        }

        if (fullName != null) {
            return fullName + outPart + "洞";
        }

        return startHole + "洞";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.scan_button) {
            requestCameraPermission();
        } else if (v.getId() == R.id.start_hole_layout) {
            if (currentMatch != null && currentMatch.StartHole != null && !currentMatch.StartHole.isEmpty()) {
                // 已选择出发洞，跳转到记分界面
                Class<?> scoreActivityClass = ScorerCardScoreActivity.getScoreActivityClass(currentMatch);
                Intent intent = new Intent(this, scoreActivityClass);
                startActivity(intent);
            } else {
                // 未选择出发洞，跳转到出发洞选择界面
                Intent intent = new Intent(this, SelectHoleActivity.class);
                // onActivityResult handles request 1003: it saves the chosen hole and then opens
                // scoring.
                startActivityForResult(intent, 1003);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-empty startHole extra is acted on. A cancel or missing data
        // leaves the match unchanged and stays on this screen.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK && data != null) {
                String startHole = data.getStringExtra("startHole");
                if (startHole != null && !startHole.isEmpty()) {
                    if (currentMatch != null) {
                        // The hole is set in memory before the save. If the cache throws, scoring
                        // is not opened and a toast asks the user to retry, while currentMatch
                        // keeps the new hole.
                        currentMatch.StartHole = startHole;
                        try {
                            MyMatchCache.getInstance().save(this, currentMatch);
                            MyMatchCache.getInstance().load(this);
                            Class<?> scoreActivityClass = ScorerCardScoreActivity.getScoreActivityClass(currentMatch);
                            Intent intent = new Intent(this, scoreActivityClass);
                            startActivity(intent);
                        } catch (Exception e) {
                            android.util.Log.e("MyMatchListActivity", "onActivityResult: 缓存保存失败", e);
                            Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        android.util.Log.e("MyMatchListActivity", "onActivityResult: currentMatch为空，无法保存");
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1002 is treated as the storage request: when granted, the views are bound again and
        // data is loaded; when denied, the screen closes. Every other code, including 1001 for the
        // camera, goes to EasyPermissions, which calls the matching @AfterPermissionGranted
        // method.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
                loadData();
            } else {
                Toast.makeText(this, "未授权存储权限，无法读取比赛数据", Toast.LENGTH_LONG).show();
                finish();
            }
            return;
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public final void dismissLoadingDialogOnUiThread() {
        runOnUiThread(() -> dismissLoadingDialog());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loading dialog is dismissed so it does not outlive the activity's window.
        dismissLoadingDialogOnUiThread();

        // The network callbacks check currentMatch for null, and refreshMatchDetails also checks
        // whether the screen is destroyed, so late answers update and draw nothing.
        currentMatch = null;
        mContext = null;
    }
}
