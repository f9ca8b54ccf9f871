/*
 * Logs a scorer device into a match. The user enters a scorer number, the QR code arrives as the
 * "QRCode" intent extra, and submitLogin sends both through VooTourAction.deviceLogin. On success
 * the response is copied into a MyMatchItem together with the chosen scoring type and saved to
 * MyMatchCache. If groups were returned, loadGroupPlayers fetches their players, updates the same
 * item and saves it again. Every success route, and both failure callbacks of the player request,
 * end in goToSelectHole. The requestInProgress flag blocks repeated submissions, and the
 * scoring-type choice persists in the "login" shared preferences.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.mymatch.MyMatchCache;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.util.ArrayList;
import java.util.List;

public class DeviceLoginActivity extends BaseA {
    
    public EditText deviceCodeEdit;  // 记分员编号
    public Button loginButton;
    public RadioGroup scoringTypeGroup;
    
    /**
     * Null or empty when the intent has no QRCode extra, and submitLogin then refuses to send.
     */
    public String qrCode;
    /**
     * Built in the login success callback, then read and extended by loadGroupPlayers before being
     * cached again.
     */
    public MyMatchItem matchItem;
    
    // 防重复点击的标志位
    public boolean requestInProgress = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_login);
        title(R.string.voo_dev_game);
        
        // 获取传递的二维码数据
        qrCode = getIntent().getStringExtra("QRCode");
        
        initViews();
    }
    
    public final void initViews() {
        deviceCodeEdit = findViewById(R.id.et_device_code);
        loginButton = findViewById(R.id.ok_btn);
        scoringTypeGroup = findViewById(R.id.rg_scoring_type);
        
        loginButton.setOnClickListener(this);
        
        // 从保存的值恢复选择
        final SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
        int savedScoringType = pref.getInt("scorer_last_scoring_type", 0);
        // A stored 1 selects stroke scoring and any other value selects the dimensional button.
        // The default 0 applies when nothing has been saved yet.
        scoringTypeGroup.check(savedScoringType == 1 ? R.id.rb_stroke : R.id.rb_dimensional);

        // The choice is saved on every change rather than at submit time, so it survives even if
        // login never completes.
        scoringTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // 保存用户选择
            pref.edit().putInt("scorer_last_scoring_type", checkedId == R.id.rb_stroke ? 1 : 0).apply();
        });
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok_btn:
                submitLogin();
                break;
        }
    }
    
    /**
     * Uses the same 1/0 encoding as the saved preference. With no button checked,
     * getCheckedRadioButtonId returns -1, which maps to 0.
     */
    public final int getScoringType() {
        int checkedId = scoringTypeGroup.getCheckedRadioButtonId();
        return checkedId == R.id.rb_stroke ? 1 : 0;
    }
    
    public final void submitLogin() {
        // Only the scorer number is trimmed; the QR code is sent as received.
        String deviceCode = deviceCodeEdit.getText().toString().trim();
        
        if (TextUtils.isEmpty(deviceCode)) {
            Toast.makeText(this, "请输入记分员编号", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (TextUtils.isEmpty(qrCode)) {
            Toast.makeText(this, "二维码数据为空", Toast.LENGTH_SHORT).show();
            Log.e("DeviceLogin", "二维码数据为空");
            return;
        }

        // 防重复点击检查
        if (requestInProgress) {
            // This check comes after input validation, so an empty field still shows its toast
            // while a request is pending.
            return;
        }

        // 设置请求进行中标志
        requestInProgress = true;

        // 显示加载对话框
        showProgressDialog("");

        // 调用设备登录接口
        VooTourAction.getInstance().deviceLogin(new NetworkCallback<ResultDeviceLogin>() {
            // Only the two failure callbacks dismiss the dialog directly. Success leaves it open
            // until goToSelectHole dismisses it.
            @Override
            public void onSuccess(ResultDeviceLogin result) {
                // 保存比赛信息
                matchItem = new MyMatchItem();
                // Copies the response field by field into a fresh item. The device code and QR
                // code used for this request are stored alongside it.
                matchItem.MatchId = result.MatchId;
                matchItem.MatchName = result.MatchName;
                matchItem.MatchRound = result.Round;  // 保存轮次
                matchItem.CourseName = result.CourseName;
                matchItem.OutName = result.OutName;
                matchItem.InName = result.InName;
                matchItem.AuthToken = result.AuthToken;
                matchItem.DeviceCode = deviceCode;
                matchItem.QRCode = qrCode;
                
                // 保存新增的字段
                matchItem.OutId = result.OutId;
                matchItem.InId = result.InId;
                matchItem.CourseId = result.CourseId;
                matchItem.Status = result.Status;
                matchItem.IsPair = result.IsPair;
                matchItem.RoundDate = result.RoundDate;
                matchItem.BeginDate = result.BeginDate;
                matchItem.EndDate = result.EndDate;
                // Read from the radio group when the response arrives, not at click time, so a
                // change made during the request is what gets stored.
                matchItem.ScoringType = getScoringType();
                // 保存 RoundList
                if (result.RoundList != null) {
                    // When the response omits a list, the item's list stays unset; an empty
                    // response list yields an empty item list.
                    matchItem.RoundList = new java.util.ArrayList<>();
                    for (ResultDeviceLogin.RoundInfo ri : result.RoundList) {
                        MyMatchItem.RoundInfo ci = new MyMatchItem.RoundInfo();
                        ci.Round = ri.Round;
                        ci.RoundDate = ri.RoundDate;
                        matchItem.RoundList.add(ci);
                    }
                }
                
                // 保存分组信息
                if (result.GroupList != null) {
                    List<MyMatchItem.GroupInfo> groups = new ArrayList<>();
                    for (ResultDeviceLogin.GroupInfo gi : result.GroupList) {
                        MyMatchItem.GroupInfo group = new MyMatchItem.GroupInfo();
                        group.GroupId = gi.GroupId;
                        group.GroupName = gi.GroupName;
                        group.Round = gi.Round;
                        group.BeginTime = gi.BeginTime;
                        group.RoundDate = gi.RoundDate;
                        groups.add(group);
                    }
                    matchItem.GroupList = groups;
                }
                
                // 保存到缓存
                MyMatchCache.getInstance().save(mContext, matchItem);
                
                // 如果有分组信息，获取分组球员列表
                if (result.GroupList != null && !result.GroupList.isEmpty()) {
                    // The item is cached before the player request, so the login data persists
                    // even if that request fails.
                    loadGroupPlayers();
                } else {
                    // 确保登录成功后总是跳转到选洞页面
                    // 重置请求进行中标志
                    requestInProgress = false;
                    // A non-null but empty GroupList also lands here and shows the no-group
                    // warning before moving on.
                    Toast.makeText(DeviceLoginActivity.this, "登录成功，但该设备未被分配到任何分组，请检查设备编号和二维码是否匹配", Toast.LENGTH_LONG).show();
                    goToSelectHole();
                }
            }
            
            @Override
            public void onError(String msg) {
                Log.e("DeviceLogin", "登录失败 onError: " + msg);
                // 重置请求进行中标志
                requestInProgress = false;
                // Clearing the flag and the dialog first lets the user retry immediately after the
                // message appears.
                dismissProgressDialog();
                
                // 解析错误信息，转换为用户友好的显示
                String friendlyMessage = parseErrorMessage(msg);
                Toast.makeText(DeviceLoginActivity.this, friendlyMessage, Toast.LENGTH_LONG).show();
            }
            
            @Override
            public void onFail(Object error) {
                // Unlike onError, the raw error is never parsed; the user always sees the same
                // network message.
                Log.e("DeviceLogin", "登录失败 onFail: " + error);
                // 重置请求进行中标志
                requestInProgress = false;
                dismissProgressDialog();
                // 打印详细的错误信息
                if (error != null) {
                    Log.e("DeviceLogin", "错误详情: " + error.toString());
                }
                // 对于onFail，也显示友好的错误信息
                Toast.makeText(DeviceLoginActivity.this, "网络连接失败，请检查网络后重试", Toast.LENGTH_LONG).show();
            }
        }, deviceCode, qrCode);
    }
    
    /**
     * 解析错误信息，转换为用户友好的显示文本
     * @param errorMsg 原始错误信息
     * @return 用户友好的错误信息
     */
    public final String parseErrorMessage(String errorMsg) {
        // Returns the first match in a fixed priority: the error code, then device, number or QR
        // keywords, then not-exist or invalid, then expired. Otherwise it returns a cleaned copy
        // of the raw text.
        if (TextUtils.isEmpty(errorMsg)) {
            return "记分员编号或二维码错误，请检查后重试";
        }
        
        // 尝试解析常见的错误信息
        try {
            // 检查错误码
            if (errorMsg.contains("ERR.21") || errorMsg.contains("R.120001.ERR.21")) {
                // Any message containing "ERR.21" matches the first test, so the longer code is
                // already covered by it.
                return "记分员编号录入错误，请重新输入";
            }
            
            // 检查常见的错误关键词
            if (errorMsg.contains("设备") || errorMsg.contains("编号") || errorMsg.contains("二维码")) {
                return "记分员编号或二维码错误，请检查后重试";
            }
            
            if (errorMsg.contains("不存在") || errorMsg.contains("无效")) {
                return "记分员编号或二维码无效，请检查后重试";
            }
            
            if (errorMsg.contains("过期")) {
                return "二维码已过期，请重新扫码";
            }
            
            // 去掉括号和引号后，若足够短则直接返回
            String cleanMsg = errorMsg.replaceAll("[{}\"\\[\\]]", "").trim();
            // Example: {"msg":"timeout"} becomes msg:timeout once braces, quotes and brackets are
            // removed. A cleaned text of 100 characters or more falls through to the generic
            // message.
            if (!TextUtils.isEmpty(cleanMsg) && cleanMsg.length() < 100) {
                return cleanMsg;
            }
            
        } catch (Exception e) {
            Log.e("DeviceLogin", "解析错误信息失败: " + e.getMessage());
        }
        
        // 默认返回通用错误信息
        return "记分员编号或二维码错误，请检查后重试";
    }
    
    /**
     * 获取分组球员列表
     */
    public final void loadGroupPlayers() {
        // Without an item or token the player request cannot be built, so the method goes straight
        // to the hole screen.
        if (matchItem == null || matchItem.AuthToken == null) {
            goToSelectHole();
            return;
        }

        // Round values of zero or below are sent as 0. For example, MatchRound 3 is sent as 3 and
        // -1 is sent as 0.
        int round = matchItem.MatchRound > 0 ? matchItem.MatchRound : 0;

        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {
            @Override
            public void onSuccess(ResultGroupPlayers result) {
                // Local groups change, and the item is re-saved, only when the response has at
                // least one group and the item already holds a GroupList.
                if (result != null && result.GroupList != null && !result.GroupList.isEmpty()) {
                    // 更新本地分组球员信息
                    if (matchItem.GroupList != null) {
                        for (int i = 0; i < matchItem.GroupList.size(); i++) {
                            MyMatchItem.GroupInfo localGroup = matchItem.GroupList.get(i);
                            // 查找对应的接口返回分组
                            for (ResultGroupPlayers.GroupData groupData : result.GroupList) {
                                // Groups are matched by id. A local group with no counterpart, or
                                // whose counterpart has a null player list, keeps its existing
                                // Players.
                                if (localGroup.GroupId == groupData.GroupId) {
                                    // 更新球员列表
                                    if (groupData.Players != null) {
                                        List<MyMatchItem.PlayerInfo> players = new ArrayList<>();
                                        for (ResultGroupPlayers.PlayerData pd : groupData.Players) {
                                            MyMatchItem.PlayerInfo player = new MyMatchItem.PlayerInfo();
                                            player.PlayerId = pd.PlayerId;
                                            player.PlayerName = pd.PlayerName;
                                            player.PlayerCard = pd.PlayerCard;
                                            player.EnName = pd.EnName;
                                            player.Nation = pd.Nation;
                                            player.NationIcon = pd.NationIcon;
                                            player.HeadPic = pd.HeadPic;
                                            player.Pair = pd.Pair;
                                            players.add(player);
                                        }
                                        localGroup.Players = players;
                                    }
                                    // Stops at the first match, so if the response repeats a group
                                    // id, only its first entry is used.
                                    break;
                                }
                            }
                        }
                        
                        // 构建分组名称字符串（多个分组用逗号分隔）
                        StringBuilder groupNames = new StringBuilder();
                        // Names come from the response list, not the local one. Groups A and B
                        // give "A, B", and a null name is skipped without leaving an extra
                        // separator.
                        for (ResultGroupPlayers.GroupData groupData : result.GroupList) {
                            if (groupData.GroupName != null) {
                                if (groupNames.length() > 0) {
                                    groupNames.append(", ");
                                }
                                groupNames.append(groupData.GroupName);
                            }
                        }
                        matchItem.GroupName = groupNames.toString();
                        
                        // 保存更新后的分组球员信息到缓存
                        MyMatchCache.getInstance().save(mContext, matchItem);
                    }
                }
                // 无论成功还是失败，都跳转到选洞页面
                goToSelectHole();
            }

            @Override
            public void onError(String msg) {
                Log.e("DeviceLogin", "loadGroupPlayers: 接口调用失败, msg=" + msg);
                // 错误时也直接跳转到选洞页面
                goToSelectHole();
            }

            @Override
            public void onFail(Object error) {
                // Failure here is not shown to the user; the login data cached earlier remains in
                // place.
                goToSelectHole();
            }
        }, matchItem.MatchId, matchItem.AuthToken, round);
    }

    /**
     * 跳转到选择洞页面
     */
    public final void goToSelectHole() {
        // The dialog shown by submitLogin is still open on every success route, so it is dismissed
        // here before leaving.
        dismissProgressDialog();
        Intent intent = new Intent(this, SelectHoleActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // 如果请求正在进行中，重置标志位
        if (requestInProgress) {
            // The flag is cleared, but a login callback already in flight still runs its handler.
            requestInProgress = false;
        }
        
        // 确保对话框被隐藏
        dismissProgressDialog();
        
        // 返回到 MyMatchListActivity，确保清除 Activity 栈
        Intent intent = new Intent(this, MyMatchListActivity.class);
        // CLEAR_TOP closes activities above an existing MyMatchListActivity in the task instead of
        // stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
