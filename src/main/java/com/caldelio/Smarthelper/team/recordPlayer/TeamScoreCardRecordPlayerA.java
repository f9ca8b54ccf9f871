/*
 * Lets the user pick up to four team members for a team match scorecard, then starts the
 * hole-by-hole recording screen, TeamMatchRecordA, and takes its results back. The selection lives
 * in VooCache under three dash-joined strings per match: icons, player ids (matchId + "g") and
 * nicknames (matchId + "h"). loadPlayers, togglePlayerSelection, onResume and onActivityResult
 * read or change it through parseIdList, saveSelectedToCache and refreshPlayerGrid, and
 * refreshPlayerGrid draws the four-slot preview grid. The mode field steers the confirm button,
 * item taps and the back key: 0 on a fresh start, 3 when results for the match are already cached,
 * and 1 after the recording screen returns. When Bluetooth is in use the activity binds
 * BluetoothLEService and installs NfcBluetoothCallback once connected. It may then send a
 * generated NFC id to the device before asking the server to create the record, and the callback's
 * reply continues that flow.
 */
package com.caldelio.Smarthelper.team.recordPlayer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.helper.config.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatchBean;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchNfc;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;
import com.caldelio.Smarthelper.team.match.record.rebuild.view.RoundedCornersTransformation;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberComparator;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.match.BranchCacheHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ble.BluetoothCallback;
import app.ble.BluetoothCallbackAdapter;
import app.ble.DeviceItem;
import app.ble.HexUtils;
import app.callback2.LoadingOverListener;
import app.geo.GeoTracker;
import app.util.ActionRegistry;

import teamrecord.PlayerGridAdapter;
import teamrecord.PlayerSlot;
import app.team.TeamRecordPlayerAction;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;

/**
 * mVooCache, mContext and action_tv are not declared here and are inherited through BaseA; this
 * class is also the click listener for its own buttons and dialogs.
 */
public class TeamScoreCardRecordPlayerA extends BaseA {
    /**
     * All three dialogs are built in initView, and their buttons route back to onClick.
     */
    public Dialog exitDialog, recordDialog, nfcDialog;
    public PullToRefreshGridView playerGrid;
    public String teamId;
    public String matchId;
    public List<TeamMemberBean> players;
    public List<ClubsSetList> clubSets;
    public GridView gridView;
    /**
     * Ids of the ticked members, kept in step with the isSelect flags; a non-empty list is what
     * enables the confirm button in togglePlayerSelection.
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Selected members in display order; saveSelectedToCache writes this order to the cache, and
     * loadTeamMatchResults pairs it by index with the server's match entries.
     */
    public List<TeamMemberBean> selectedPlayerBeans = new ArrayList<>();
    public Button confirmButton;
    public LoadingDialog loadingDialog;
    public Player player;
    public String courseId;
    public String outBranchId;
    public String inBranchId;
    public String courseName;
    public LinearLayout bottomBar;
    public boolean pendingSync = false;
    public BluetoothLEService bleService;
    public BluetoothCallback bluetoothCallback;
    /**
     * Request body reused for every record call; MatchId and TeamId are set once in initView, and
     * Players is swapped in for each call.
     */
    public TeamRecordPlayerBean recordRequest = new TeamRecordPlayerBean();
    public PlayerGridAdapter playerAdapter;
    public List<TeamMemberBean> scorePlayers;
    /**
     * 0 is the first selection, 1 is after returning from recording, 3 means cached results exist
     * and recording can be continued; onClick, onKeyDown and the grid item listener branch on it.
     */
    public int mode = 0;
    /**
     * Results returned by the recording screen or read from the cache; they are passed back to
     * TeamMatchRecordA when it is reopened.
     */
    public List<ResultTeamMatch> teamMatchResults;
    /**
     * Hole position returned by the recording screen and sent back as the "index" extra.
     */
    public int holeIndex = 0;
    /**
     * Ids handed to loadTeamMatchResults; the same list object becomes recordRequest.Players, so
     * it is emptied when a record response arrives.
     */
    public List<String> recordPlayerIds = new ArrayList<>();
    /**
     * True until the first reason-1 load, which rebuilds selectedPlayerBeans in cached order
     * instead of sorted list order.
     */
    public boolean firstLoad = true;
    /**
     * True when the current player is among the selected members (set in confirmSelectedPlayers);
     * together with useBluetooth and connected it decides whether the NFC id is sent to the
     * device.
     */
    public boolean multiPlayer = false;
    /**
     * True when the current player is the only one selected; it is sent as "isOnly" only for a
     * fresh record with a paired device, and onProgress resets it.
     */
    public boolean singlePlayerOnly = false;
    /**
     * Generated in confirmSelectedPlayers, or recovered from the cached TeamMatchNfc when
     * continuing; it also keys the GeoTracker and its cached GeoPoints.
     */
    public String nfcId = "";
    public PlayerIconAdapter gridAdapter;
    /**
     * connected and device start from the intent extras and are replaced by the service's own
     * state once it binds.
     */
    public boolean connected;
    public boolean useBluetooth;
    public SharedPreferences prefs;
    /**
     * Device that answered the NFC command with code 1 in onStatus2; non-null means the match is
     * paired with hardware, and onProgress clears it.
     */
    public BluetoothInformation connectedDevice;
    public BluetoothInformation device;

    // Splits a cached "-a-b-c" string into its parts
    public List<String> parseIdList(String raw) {
        List<String> result = new ArrayList<>();
        // Drops the leading dash, then splits with limit -1 so empty parts are kept: "-a-b-c"
        // gives [a, b, c] and "-a--b" gives [a, "", b]. Callers check for an empty string first,
        // because substring(1) of "" throws. A value that itself contains a dash comes back as
        // extra parts, which shifts the parallel icon, id and nickname lists against each other.
        String[] parts = raw.substring(1).split("-", -1);
        for (int i = 0; i < parts.length; i++) {
            result.add(parts[i]);
        }
        return result;
    }

    /**
     * Called on every exit of the confirm flow and in onDestroy; the null check covers the case
     * where loadDialog never ran.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts the current connection state and device as a DeviceItem on the EventBus before
     * closing. The result code is 10001 after the match is ended and 100010 on back or the title
     * action.
     */
    public final void finishWithResult(int resultCode) {
        EventBus.getDefault().post(new DeviceItem(connected, device, false));
        setResult(resultCode);
        finish();
    }

    /**
     * Fetches the player's club sets and caches a map from each NfcId to "ClubsType_ClubsId" (type
     * 3, id 7 gives "3_7") under player.Id + "CLUB_TYPE_STORAGE"; a repeated NfcId keeps the last
     * entry. Nothing is stored for a null or empty reply, so the next mode-0 confirm, which checks
     * that key for null, asks again.
     */
    public final void cacheClubTypes() {
        ActionRegistry.getNfcClubsSetListAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                clubSets = (List<ClubsSetList>) object;
                if (clubSets != null && clubSets.size() >= 1) {
                    HashMap<String, String> clubMap = new HashMap<>();
                    for (int i = 0; i < clubSets.size(); i++) {
                        clubMap.put(clubSets.get(i).NfcId, clubSets.get(i).ClubsType + "_" + clubSets.get(i).ClubsId);
                    }
                    mVooCache.put(player.Id + "CLUB_TYPE_STORAGE", clubMap);
                }
            }
        }, player.Id);
    }

    /**
     * Fetches team members, ticks those named in the cached id string, sorts them and installs a
     * fresh grid adapter. Only reason 1 is passed in the shown calls, and it rebuilds both
     * selection lists and redraws the preview. The refresh spinner is completed only when the
     * reply holds at least one member.
     */
    public void loadPlayers(final int reason) {
        ActionRegistry.getTeamMemberAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                players = (List<TeamMemberBean>) object;
                if (players != null && players.size() >= 1) {
                    // Cached ids are matched against PlayerId, and ids no longer in the team are
                    // ignored.
                    String cachedSelection = mVooCache.getAsString(matchId + "g");
                    if (!TextUtils.isEmpty(cachedSelection)) {
                        List<String> selectedList = parseIdList(cachedSelection);
                        for (int i = 0; i < selectedList.size(); i++) {
                            for (int j = 0; j < players.size(); j++) {
                                if (selectedList.get(i).equals(players.get(j).PlayerId)) {
                                    players.get(j).isSelect = true;
                                }
                            }
                        }
                    }

                    // Sorting runs after the flags are set so each flag travels with its member;
                    // positions from item clicks refer to this sorted list.
                    Collections.sort(players, new TeamMemberComparator());
                    playerAdapter = new PlayerGridAdapter(TeamScoreCardRecordPlayerA.this, players);
                    playerGrid.setAdapter(playerAdapter);

                    if (reason == 1) {
                        selectedIds.clear();
                        selectedPlayerBeans.clear();
                        for (int i = 0; i < players.size(); i++) {
                            if (players.get(i).isSelect) {
                                selectedIds.add(players.get(i).PlayerId);
                                // On the first load selectedPlayerBeans is left for the block
                                // below so it follows the cached order; later loads take the
                                // sorted order.
                                if (!firstLoad) {
                                    selectedPlayerBeans.add(players.get(i));
                                }
                            }
                        }
                        // Example: a cache of "-p3-p1" with the list sorted as p1, p3 gives
                        // selectedPlayerBeans [p3, p1] the first time and [p1, p3] on later pulls.
                        if (firstLoad) {
                            firstLoad = false;
                            String cached2 = mVooCache.getAsString(matchId + "g");
                            if (!TextUtils.isEmpty(cached2)) {
                                List<String> selectedList = parseIdList(cached2);
                                for (int i = 0; i < selectedList.size(); i++) {
                                    for (int j = 0; j < players.size(); j++) {
                                        if (selectedList.get(i).equals(players.get(j).PlayerId)) {
                                            selectedPlayerBeans.add(players.get(j));
                                        }
                                    }
                                }
                            }
                        }
                        // Rewrites the cache in the new order. With nothing selected it writes
                        // empty strings, and refreshPlayerGrid(1) then ticks the current player
                        // and caches them alone.
                        saveSelectedToCache();
                        refreshPlayerGrid(1);
                    }
                    playerGrid.onRefreshComplete();
                }
            }
        }, teamId, player.Id);
    }

    /**
     * Binds only when Bluetooth is in use, and onDestroy unbinds under the same flag. The service
     * arrives later through serviceConnection.
     */
    public final void bindBluetoothService() {
        if (useBluetooth) {
            bindService(new Intent(this, BluetoothLEService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Tied to the looper of the thread that builds the activity. Message 1 comes from
     * onServiceConnected: it installs this screen's callback on the service and takes the
     * service's current device as the truth, replacing the intent extras.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                bluetoothCallback = new NfcBluetoothCallback();
                bleService.setBluetoothCallback(bluetoothCallback);
                if (bleService.deviceInfo != null) {
                    connected = true;
                    device = bleService.deviceInfo;
                } else {
                    connected = false;
                    device = null;
                }
            }
        }
    };

    /**
     * Starts the recording screen. With reinitTracker true (a new record), any running GeoTracker
     * is released first, and getOrCreate then builds one for the current nfcId and course ids. The
     * TeamMatchNfc stored under "teamMatchNfcKey" + matchId is what item clicks and
     * confirmSelectedPlayers later read to tell whether a device is paired.
     */
    public final void startRecordActivity(boolean reinitTracker, List<ResultTeamMatch> teamMatchList) {
        GeoTracker tracker = GeoTracker.getInstance();
        if (reinitTracker && tracker != null) {
            tracker.release();
        }
        GeoTracker.getOrCreate(this, nfcId, courseId, outBranchId, inBranchId);

        TeamMatchNfc teamMatchNfc = new TeamMatchNfc(connectedDevice, nfcId, courseId, outBranchId, inBranchId, matchId);
        if (connectedDevice != null) {
            // The match id goes into preferences only when a device has accepted the NFC id;
            // commit writes synchronously.
            prefs.edit().putString("teamMatchNfcKey", matchId).commit();
        }
        mVooCache.put("teamMatchNfcKey" + matchId, teamMatchNfc);

        Intent intent = new Intent(this, TeamMatchRecordA.class);
        intent.putExtra("out", outBranchId);
        intent.putExtra("in", inBranchId);
        intent.putExtra("playerid", player.Id);
        intent.putExtra("coursename", courseName);
        intent.putExtra("teammatch", (Serializable) teamMatchList);
        intent.putExtra("index", holeIndex);
        intent.putExtra("isConnect", connected);
        intent.putExtra("Device", device);
        intent.putExtra("isBT", useBluetooth);
        intent.putExtra("teamMatchNfc", teamMatchNfc);

        // isOnly can be true only for a fresh record with a paired device; reopening through back
        // or the title action always sends false.
        if (reinitTracker && connectedDevice != null) {
            intent.putExtra("isOnly", singlePlayerOnly);
        } else {
            intent.putExtra("isOnly", false);
        }

        // onActivityResult matches this request code.
        startActivityForResult(intent, 0x2712);
    }

    /**
     * Flips one member at a position in the sorted list. Deselecting always works. Selecting
     * counts the ticked members first and refuses a fifth: with four ticked, the toast shows and
     * nothing changes. Both selection lists are updated, then the cache and the preview follow.
     */
    public final void togglePlayerSelection(int position) {
        if (players.get(position).isSelect) {
            players.get(position).isSelect = false;
            selectedIds.remove(players.get(position).PlayerId);
            playerAdapter.notifyDataSetChanged();
            selectedPlayerBeans.remove(players.get(position));
        } else {
            int selectedCount = 0;
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).isSelect) {
                    selectedCount++;
                }
            }
            if (selectedCount < 4) {
                players.get(position).isSelect = true;
                selectedIds.add(players.get(position).PlayerId);
                selectedPlayerBeans.add(players.get(position));
                playerAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastResId(this, R.string.record_player_limit);
            }
        }

        // The confirm button is clickable and blue when at least one id is selected, and grey and
        // unclickable when none is.
        if (selectedIds.size() >= 1) {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundResource(R.drawable.button_blue_1);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.button_gray_2);
            confirmButton.setTextColor(Color.parseColor("#FFE2E2E2"));
        }

        saveSelectedToCache();
        // Mode 2 matters only when the cache is now empty: it shows four empty slots without
        // reselecting the current player.
        refreshPlayerGrid(2);
    }

    /**
     * Hands the bound service to the handler as message 1 instead of using it here. On disconnect
     * the reference is dropped, so later callers such as addNFCNotifyReceive check it for null.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bleService = ((BluetoothLEService.LocalBinder) binder).getService();
            if (bleService != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    /**
     * Writes the three parallel cache strings in selectedPlayerBeans order, with each entry
     * prefixed by a dash. Example: two members with icons "a.png" and none, and ids p1 and p2,
     * give "-a.png-default" and "-p1-p2". A missing icon becomes "default" so the icon list keeps
     * one entry per member. An empty selection stores empty strings, which the readers treat as
     * nothing cached.
     */
    public void saveSelectedToCache() {
        if (selectedPlayerBeans.size() != 0) {
            String icons = "";
            String playerIds = "";
            String nicknames = "";
            for (int i = 0; i < selectedPlayerBeans.size(); i++) {
                if (!TextUtils.isEmpty(selectedPlayerBeans.get(i).Icon)) {
                    icons = icons + "-" + selectedPlayerBeans.get(i).Icon;
                } else {
                    icons = icons + "-default";
                }
                playerIds = playerIds + "-" + selectedPlayerBeans.get(i).PlayerId;
                nicknames = nicknames + "-" + selectedPlayerBeans.get(i).Nickname;
            }
            mVooCache.put(TeamMemberBean.class.getSimpleName() + matchId, icons);
            mVooCache.put(matchId + "g", playerIds);
            mVooCache.put(matchId + "h", nicknames);
        } else {
            mVooCache.put(TeamMemberBean.class.getSimpleName() + matchId, "");
            mVooCache.put(matchId + "g", "");
            mVooCache.put(matchId + "h", "");
        }
    }

    /**
     * Asks the server to end the match and closes with 10001 only on a true reply; on false the
     * screen stays open.
     */
    public void requestMatchEnd() {
        ActionRegistry.getEndTeamMatchAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                if ((boolean) object) {
                    finishWithResult(10001);
                }
            }
        }, player.Id, teamId, matchId);
    }

    /**
     * Fetches the course's branch data, caches it locally through BranchCacheHelper, then creates
     * the record for the given players. On success it starts the recording screen as a new record.
     * On a missing branch list it only closes the loading dialog; on a failed record call it also
     * shows a toast.
     */
    public void loadTeamMatchResults(final List<String> playerIds) {
        ActionRegistry.getBranchListAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                ResultBranchList branchList = (ResultBranchList) object;
                if (branchList != null && branchList.Holes != null) {
                    ResultBranchList cached = new ResultBranchList();
                    cached.Result = branchList.Result;
                    cached.Holes = branchList.Holes;
                    ArrayList<Clubs> clubsList = new ArrayList<>(branchList.Clubs.size());
                    clubsList.addAll(branchList.Clubs);
                    BranchCacheHelper.newInstance().writeLocalBranch(cached, clubsList, branchList.courseId);

                    // playerIds is the caller's list (recordPlayerIds), so the clear in the
                    // response handler empties that list too.
                    recordRequest.Players = playerIds;
                    new TeamRecordPlayerAction(TeamScoreCardRecordPlayerA.this, recordRequest, new LoadingOverListener() {
                        @Override
                        public void loadingOver(Object object) {
                            recordRequest.Players.clear();
                            ResultTeamMatchBean response = (ResultTeamMatchBean) object;
                            if (response != null && response.Match.size() >= 1) {
                                // Names and icons are copied by index, so the server's Match
                                // entries are taken to follow the order of selectedPlayerBeans,
                                // which confirmSelectedPlayers built from the sorted member list.
                                for (int i = 0; i < selectedPlayerBeans.size(); i++) {
                                    response.Match.get(i).playerName = selectedPlayerBeans.get(i).Nickname;
                                    response.Match.get(i).avatarUrl = selectedPlayerBeans.get(i).Icon;
                                }
                                startRecordActivity(true, response.Match);
                                dismissLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                                Toast.makeText(TeamScoreCardRecordPlayerA.this, R.string.network_failure_please_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    dismissLoadingDialog();
                }
            }
        }, player.Id, courseId);
    }

    /**
     * Redraws the four-slot preview from the cache. If any of the three cached strings is empty,
     * mode 1 puts the current player in the first slot, caches them as the sole selection and
     * ticks them, while mode 2 shows four empty slots. Otherwise the cached lists fill the slots
     * in order, and empty slots pad the rest up to four.
     */
    public final void refreshPlayerGrid(int mode) {
        String cachedIcon = mVooCache.getAsString(TeamMemberBean.class.getSimpleName() + matchId);
        String cachedId = mVooCache.getAsString(matchId + "g");
        String cachedNickname = mVooCache.getAsString(matchId + "h");
        if (TextUtils.isEmpty(cachedIcon) || TextUtils.isEmpty(cachedId) || TextUtils.isEmpty(cachedNickname)) {
            if (mode == 1) {
                // The padding slots share one PlayerSlot object, and its "11" icon value is what
                // PlayerIconAdapter builds the image URL from.
                List<PlayerSlot> slots = new ArrayList<>();
                PlayerSlot selfSlot = new PlayerSlot();
                // If the current player is not in the team list, selfSlot keeps its default fields
                // and nothing is cached or ticked for them.
                for (int i = 0; i < players.size(); i++) {
                    if (players.get(i).PlayerId.equals(player.Id)) {
                        selfSlot.icon = players.get(i).Icon;
                        selfSlot.playerId = players.get(i).PlayerId;
                        selfSlot.nickname = players.get(i).Nickname;
                    }
                }
                slots.add(selfSlot);
                PlayerSlot emptySlot = new PlayerSlot();
                emptySlot.icon = "11";
                emptySlot.playerId = "11";
                emptySlot.nickname = "";
                slots.add(emptySlot);
                slots.add(emptySlot);
                slots.add(emptySlot);
                for (int i = 0; i < players.size(); i++) {
                    if (players.get(i).PlayerId.equals(player.Id)) {
                        mVooCache.put(TeamMemberBean.class.getSimpleName() + matchId, "-" + players.get(i).Icon);
                        mVooCache.put(matchId + "g", "-" + players.get(i).PlayerId);
                        mVooCache.put(matchId + "h", "-" + players.get(i).Nickname);
                    }
                }
                gridAdapter = new PlayerIconAdapter(this, slots);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(gridAdapter);
                // Ticking here also enables the confirm button, following togglePlayerSelection's
                // rule for a non-empty selection.
                for (int i = 0; i < players.size(); i++) {
                    if (players.get(i).PlayerId.equals(player.Id)) {
                        players.get(i).isSelect = true;
                        selectedIds.add(players.get(i).PlayerId);
                        playerAdapter.notifyDataSetChanged();
                        confirmButton.setClickable(true);
                        confirmButton.setBackgroundResource(R.drawable.button_blue_1);
                        confirmButton.setTextColor(Color.parseColor("#ffffff"));
                        selectedPlayerBeans.add(players.get(i));
                    }
                }
            } else if (mode == 2) {
                List<PlayerSlot> slots = new ArrayList<>();
                PlayerSlot emptySlot = new PlayerSlot();
                emptySlot.icon = "11";
                emptySlot.playerId = "11";
                slots.add(emptySlot);
                slots.add(emptySlot);
                slots.add(emptySlot);
                slots.add(emptySlot);
                gridAdapter = new PlayerIconAdapter(this, slots);
                gridView.setAdapter(gridAdapter);
            }
        } else {
            List<PlayerSlot> slots = new ArrayList<>();
            List<String> iconList = parseIdList(cachedIcon);
            List<String> idList = parseIdList(cachedId);
            List<String> nicknameList = parseIdList(cachedNickname);
            // The loop runs over the icon list and reads the id and nickname lists at the same
            // index, so all three must have equal length. Example: ids "-p1-p2" give two filled
            // slots plus two padding slots.
            for (int i = 0; i < iconList.size(); i++) {
                PlayerSlot slot = new PlayerSlot();
                slot.icon = iconList.get(i);
                slot.playerId = idList.get(i);
                slot.nickname = nicknameList.get(i);
                slots.add(slot);
            }
            // Padding tops up to four only for one to three entries; four or more are shown as
            // they are.
            if (slots.size() == 1) {
                PlayerSlot emptySlot = new PlayerSlot();
                emptySlot.icon = "11";
                emptySlot.playerId = "11";
                emptySlot.nickname = "";
                slots.add(emptySlot);
                slots.add(emptySlot);
                slots.add(emptySlot);
            } else if (slots.size() == 2) {
                PlayerSlot emptySlot = new PlayerSlot();
                emptySlot.icon = "11";
                emptySlot.playerId = "11";
                emptySlot.nickname = "";
                slots.add(emptySlot);
                slots.add(emptySlot);
            } else if (slots.size() == 3) {
                PlayerSlot emptySlot = new PlayerSlot();
                emptySlot.icon = "11";
                emptySlot.playerId = "11";
                emptySlot.nickname = "";
                slots.add(emptySlot);
            }
            gridAdapter = new PlayerIconAdapter(this, slots);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Turns on characteristic notifications only when Bluetooth is used and the service is bound;
     * onProgress calls it after a successful pairing.
     */
    public final void addNFCNotifyReceive() {
        if (useBluetooth && bleService != null) {
            bleService.setCharacteristicNotify(true);
        }
    }

    /**
     * Collects the ticked members, classifies the selection, then either sends a new NFC id to the
     * device or goes straight to creating the record. pendingNfc is true for a mode-0 confirm;
     * with false (mode 1), a device already stored in the cached TeamMatchNfc skips the NFC step.
     * The loading dialog opened here is closed by loadTeamMatchResults, by onProgress or by the
     * error branches.
     */
    public final void confirmSelectedPlayers(boolean pendingNfc) {
        if (players == null) {
            return;
        }
        loadDialog();
        recordPlayerIds.clear();
        // Rebuilds selectedPlayerBeans in sorted list order from the isSelect flags, dropping any
        // cached order.
        selectedPlayerBeans.clear();

        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).isSelect) {
                selectedPlayerBeans.add(players.get(i));
            }
        }

        if (selectedPlayerBeans.size() >= 1) {
            int otherCount = 0;
            for (int i = 0; i < selectedPlayerBeans.size(); i++) {
                recordPlayerIds.add(selectedPlayerBeans.get(i).PlayerId);
                if (!selectedPlayerBeans.get(i).PlayerId.equals(player.Id)) {
                    otherCount++;
                }
            }
            // otherCount counts members other than the current player, so equality means the
            // current player is not selected. Example: self plus p2 gives otherCount 1 of 2, so
            // multiPlayer is true and singlePlayerOnly false; self alone makes both true. When the
            // current player is not selected, singlePlayerOnly keeps its previous value.
            if (otherCount == selectedPlayerBeans.size()) {
                multiPlayer = false;
            } else {
                multiPlayer = true;
                if (selectedPlayerBeans.size() == 1) {
                    singlePlayerOnly = true;
                } else {
                    singlePlayerOnly = false;
                }
            }

            // The record call needs both the team and course ids; if either is missing, the dialog
            // closes with an error toast.
            if (!"".equals(teamId) && teamId != null && !"".equals(courseId) && courseId != null) {
                if (!pendingNfc) {
                    TeamMatchNfc cachedNfc = (TeamMatchNfc) VooCache.get(this).getAsObject("teamMatchNfcKey" + matchId);
                    if (cachedNfc != null && cachedNfc.Device != null) {
                        loadTeamMatchResults(recordPlayerIds);
                        return;
                    }
                }

                // The NFC id is "16" followed by the padded current time
                SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                // Parsing the HHmmss text as an int drops leading zeros. At 09:30:15 this gives
                // "93015", and padLeft is called with a count of 1; at 14:30:15 the text stays six
                // digits and the count is 0.
                String timeStr = String.valueOf(Integer.parseInt(sdf.format(new Date())));
                String paddedTime = HexUtils.padLeft(timeStr, 6 - timeStr.length());
                nfcId = "16" + paddedTime;
                // onStatus2 rebuilds the same hex form from nfcId when it sends the command again.
                String hexId = "FF01" + HexUtils.toPaddedHex(Integer.parseInt(nfcId));

                // The id is sent only with Bluetooth in use, the current player selected and a
                // live connection; the record call then waits for the reply in
                // NfcBluetoothCallback.onStatus2.
                if (useBluetooth && multiPlayer && connected) {
                    bleService.sendIndexedCommand(2, 2, hexId, 5);
                } else {
                    loadTeamMatchResults(recordPlayerIds);
                }
            } else {
                dismissLoadingDialog();
                ToastUtils.showToastResId(this, R.string.nfc_select_error);
            }
        } else {
            dismissLoadingDialog();
            ToastUtils.showToastResId(this, R.string.select_member);
        }
    }

    /**
     * Builds the dialogs and grids, reads the cached player and the intent extras, and picks the
     * starting mode. player is read from the cache here and its Id is used by every server call,
     * so this must run before loadPlayers.
     */
    public final void initView() {
        View exitDialogView = getLayoutInflater().inflate(R.layout.team_exit_dialog_layout, null);
        View recordFailDialogView = getLayoutInflater().inflate(R.layout.team_record_fail_dialog_layout, null);
        View nfcTipDialogView = getLayoutInflater().inflate(R.layout.team_nfc_tip_dialog_layout, null);
        recordDialog = DialogFactory.createDialog(this, recordFailDialogView, Gravity.CENTER, 0.8, 0);
        exitDialog = DialogFactory.createDialog(this, exitDialogView, Gravity.CENTER, 0.8, 0);
        nfcDialog = DialogFactory.createDialog(this, nfcTipDialogView, Gravity.CENTER, 0.8, 0);

        RelativeLayout exitConfirm = (RelativeLayout) exitDialogView.findViewById(R.id.confirm_dialog_exit);
        RelativeLayout exitCancel = (RelativeLayout) exitDialogView.findViewById(R.id.cancel_dialog_modify);
        RelativeLayout recordFailConfirm = (RelativeLayout) recordFailDialogView.findViewById(R.id.confirm_dialog);
        RelativeLayout nfcConfirm = (RelativeLayout) nfcTipDialogView.findViewById(R.id.cancel_dialog);

        gridView = (GridView) findViewById(R.id.grid_view);
        actionWord(R.string.finish, this);
        confirmButton = (Button) findViewById(R.id.completeScore);
        playerGrid = (PullToRefreshGridView) findViewById(R.id.gridView);
        exitConfirm.setOnClickListener(this);
        exitCancel.setOnClickListener(this);
        recordFailConfirm.setOnClickListener(this);
        nfcConfirm.setOnClickListener(this);

        playerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.4");
                // Mode 3 blocks selection changes and shows the record dialog instead. In mode 1,
                // tapping the current player shows the NFC dialog when the cached TeamMatchNfc has
                // a device, toggles when it has none, and does nothing when no TeamMatchNfc is
                // cached. Other members always toggle.
                if (mode != 3) {
                    if (mode == 1) {
                        if (players.get(position).PlayerId.equals(player.Id)) {
                            TeamMatchNfc teamMatchNfc = (TeamMatchNfc) VooCache.get(TeamScoreCardRecordPlayerA.this).getAsObject("teamMatchNfcKey" + matchId);
                            if (teamMatchNfc != null) {
                                if (teamMatchNfc.Device != null) {
                                    if (nfcDialog != null) {
                                        nfcDialog.show();
                                    }
                                } else {
                                    togglePlayerSelection(position);
                                }
                            }
                        } else {
                            togglePlayerSelection(position);
                        }
                    } else {
                        togglePlayerSelection(position);
                    }
                } else if (recordDialog != null) {
                    recordDialog.show();
                }
            }
        });

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        confirmButton.setOnClickListener(this);
        player = (Player) mVooCache.getAsObject(Player.class.getSimpleName());

        Intent intent = getIntent();
        teamId = intent.getStringExtra("TeamId");
        matchId = intent.getStringExtra("MatchId");
        courseId = intent.getStringExtra("CourseId");
        outBranchId = intent.getStringExtra("OutBranchId");
        inBranchId = intent.getStringExtra("InBranchId");
        courseName = intent.getStringExtra("CourseName");
        // recordRequest keeps these ids for every later record call.
        recordRequest.MatchId = matchId;
        recordRequest.TeamId = teamId;

        // Pull-to-refresh reloads members with reason 1, which rebuilds the selection from the
        // cache.
        playerGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> view) {
                loadPlayers(1);
            }
        });

        // These extras seed the Bluetooth state until the service binds and the handler overwrites
        // connected and device.
        useBluetooth = intent.getBooleanExtra("isBT", false);
        connected = intent.getBooleanExtra("isConnect", false);
        device = (BluetoothInformation) intent.getSerializableExtra("Device");

        // Results already cached for this match mean a recording is under way, so the screen
        // starts in mode 3 and the confirm button continues it.
        teamMatchResults = (List<ResultTeamMatch>) mVooCache.getAsObject(ResultTeamMatch.class.getSimpleName() + matchId);
        if (teamMatchResults != null) {
            mode = 3;
            confirmButton.setText("继续记录");
        }
    }

    /**
     * Creates a new dialog on each call; loadingDialog then refers only to the newest, which is
     * the one dismissLoadingDialog closes.
     */
    public final void loadDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_searching));
        loadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts this screen's callback and notifications back on the shared service on every
        // return, whatever the request.
        if (bluetoothCallback != null && bleService != null) {
            bleService.setBluetoothCallback(bluetoothCallback);
            bleService.setCharacteristicNotify(true);
        }

        // Either code being 0x2712 is enough to take the returned hole index and scores.
        if (resultCode == 0x2712 || requestCode == 0x2712) {
            holeIndex = data.getIntExtra("index", 0);
            teamMatchResults = (List<ResultTeamMatch>) data.getSerializableExtra("score");
            // Switch to confirm mode after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Until the 600 ms delay passes, mode keeps its old value, so clicks in that
                    // window follow the previous mode. The selection is then rebuilt in cached
                    // order and copied into scorePlayers.
                    mode = 1;
                    action_tv.setVisibility(View.GONE);
                    confirmButton.setText("确认");
                    scorePlayers = new ArrayList<>();

                    String cachedPlayerIds = mVooCache.getAsString(matchId + "g");
                    if (!TextUtils.isEmpty(cachedPlayerIds)) {
                        selectedPlayerBeans.clear();
                        List<String> selectedList = parseIdList(cachedPlayerIds);
                        for (int i = 0; i < selectedList.size(); i++) {
                            for (int j = 0; j < players.size(); j++) {
                                if (selectedList.get(i).equals(players.get(j).PlayerId)) {
                                    selectedPlayerBeans.add(players.get(j));
                                }
                            }
                        }
                    }

                    if (selectedPlayerBeans.size() >= 1) {
                        for (int i = 0; i < selectedPlayerBeans.size(); i++) {
                            scorePlayers.add(selectedPlayerBeans.get(i));
                        }
                    }
                }
            }, 600);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside CommonUtils' quick-click window are ignored for every button
        // handled here.
        if (CommonUtils.isQuickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.action_teammatch_profile:
                ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.2");
                if (players != null && players.size() >= 1) {
                    for (int i = 0; i < players.size(); i++) {
                        if (players.get(i).PlayerId.equals(player.Id)) {
                            // Only a member whose Identity is 2 may open the exit dialog; others
                            // get a toast.
                            if (players.get(i).Identity == 2) {
                                exitDialog.show();
                            } else {
                                ToastUtils.showToastText(this, "只有队长可以进行此操作");
                            }
                        }
                    }
                }
                break;

            case R.id.completeScore:
                // Mode 0 caches club types if they are missing, then confirms with a new NFC id.
                // Mode 1 confirms and reuses a paired device from the cache. Mode 3 continues the
                // cached recording.
                if (mode == 0) {
                    ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.1");
                    if ((Map<String, String>) mVooCache.getAsObject(player.Id + "CLUB_TYPE_STORAGE") == null && player != null) {
                        cacheClubTypes();
                    }
                    confirmSelectedPlayers(true);
                } else if (mode == 1) {
                    ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.5.13");
                    confirmSelectedPlayers(false);
                } else if (mode == 3) {
                    ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.1.1");
                    // When continuing, the tracker is rebuilt for the cached NFC id, and the
                    // GeoPoints cached under that id are replayed into it in order. They are then
                    // removed so they are not replayed again.
                    GeoTracker tracker = GeoTracker.getInstance();
                    if (tracker != null) {
                        tracker.release();
                    }
                    TeamMatchNfc teamMatchNfc = (TeamMatchNfc) VooCache.get(this).getAsObject("teamMatchNfcKey" + matchId);
                    if (teamMatchNfc != null) {
                        nfcId = teamMatchNfc.NfcId;
                    }
                    GeoTracker geoTracker = GeoTracker.getOrCreate(this, nfcId, courseId, outBranchId, inBranchId);
                    ArrayList geoPoints = (ArrayList) VooCache.get(this).getAsObject(nfcId + GeoPoint.class.getSimpleName());
                    if (geoPoints != null && geoPoints.size() > 0) {
                        for (int i = 0; i < geoPoints.size(); i++) {
                            geoTracker.processPoint((GeoPoint) geoPoints.get(i));
                        }
                    }
                    VooCache.get(mContext).remove(nfcId + GeoPoint.class.getSimpleName());
                    // Unlike startRecordActivity, this path stores no new TeamMatchNfc and sends
                    // no isOnly extra, and it marks the launch with "Continue".
                    teamMatchResults = (List<ResultTeamMatch>) mVooCache.getAsObject(ResultTeamMatch.class.getSimpleName() + matchId);

                    Intent intent = new Intent(this, TeamMatchRecordA.class);
                    intent.putExtra("out", outBranchId);
                    intent.putExtra("in", inBranchId);
                    intent.putExtra("playerid", player.Id);
                    intent.putExtra("coursename", courseName);
                    intent.putExtra("teammatch", (Serializable) teamMatchResults);
                    intent.putExtra("index", holeIndex);
                    intent.putExtra("Device", device);
                    intent.putExtra("isConnect", connected);
                    intent.putExtra("isBT", useBluetooth);
                    intent.putExtra("teamMatchNfc", teamMatchNfc);
                    intent.putExtra("Continue", true);
                    startActivityForResult(intent, 0x2712);
                }
                break;

            case R.id.title_action_tv:
                ActionRegistry.getEventLogAction().getMessage(TeamScoreCardRecordPlayerA.this, null, "2011.9.3");
                // Mirrors onKeyDown. Modes 0 and 3 close the screen with 100010. Mode 1 reopens
                // the recording screen with the results it returned and keeps the GeoTracker.
                if (mode == 0) {
                    finishWithResult(100010);
                } else if (mode == 1) {
                    startRecordActivity(false, teamMatchResults);
                } else if (mode == 3) {
                    finishWithResult(100010);
                }
                break;

            case R.id.confirm_dialog_exit:
                // The dialog closes right away; the screen itself closes later, and only if the
                // end request succeeds.
                requestMatchEnd();
                if (exitDialog.isShowing() && exitDialog != null) {
                    exitDialog.dismiss();
                }
                break;

            case R.id.cancel_dialog_modify:
                if (exitDialog.isShowing() && exitDialog != null) {
                    exitDialog.dismiss();
                }
                break;

            case R.id.confirm_dialog:
                if (recordDialog.isShowing()) {
                    recordDialog.dismiss();
                }
                break;

            case R.id.cancel_dialog:
                if (nfcDialog.isShowing()) {
                    nfcDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_record_player_first_layout);
        prefs = getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        initView();
        loadPlayers(1);
        bindBluetoothService();
        title(R.string.record_increase);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // unbindService throws IllegalArgumentException when the connection was never registered,
        // hence the catch.
        try {
            if (useBluetooth) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title action; for any other mode value the default back handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mode == 0) {
                finishWithResult(100010);
                return true;
            } else if (mode == 1) {
                startRecordActivity(false, teamMatchResults);
                return true;
            } else if (mode == 3) {
                finishWithResult(100010);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the cached selection to the isSelect flags each time the screen comes to the
        // front. It does nothing while players is null or empty, as it is before loadPlayers has
        // delivered.
        String cached = mVooCache.getAsString(matchId + "g");
        if (players != null && players.size() >= 1) {
            if (!TextUtils.isEmpty(cached)) {
                List<String> selectedList = parseIdList(cached);
                for (int i = 0; i < players.size(); i++) {
                    players.get(i).isSelect = false;
                }
                for (int i = 0; i < selectedList.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        if (selectedList.get(i).equals(players.get(j).PlayerId)) {
                            players.get(j).isSelect = true;
                        }
                    }
                }
                refreshPlayerGrid(1);
                playerAdapter.notifyDataSetChanged();
            } else {
                // With nothing cached, every flag is cleared, four empty slots are shown and the
                // confirm button is disabled.
                for (int i = 0; i < players.size(); i++) {
                    players.get(i).isSelect = false;
                }
                refreshPlayerGrid(2);
                playerAdapter.notifyDataSetChanged();
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.button_gray_2);
                confirmButton.setTextColor(Color.parseColor("#FFE2E2E2"));
            }
        }
    }

    /**
     * Receives the service's events while installed; the handler installs it on connect, and
     * onActivityResult installs it again.
     */
    public class NfcBluetoothCallback extends BluetoothCallbackAdapter {
        @Override
        public void onStatus2(int errorCode, String command) {
            // On code 1 the NFC id is saved to preferences and the device is kept as
            // connectedDevice, which makes startRecordActivity store the match id and pass isOnly;
            // the record is then created. On code 6 the same command is sent again if the link
            // conditions still hold.
            if (errorCode == 1) {
                prefs.edit().putString("nfcId", nfcId).commit();
                connectedDevice = device;
                // recordPlayerIds holds the ids filled by the confirmSelectedPlayers call that
                // sent the command.
                loadTeamMatchResults(recordPlayerIds);
            } else if (errorCode == 6) {
                String hexNfcId = "FF01" + HexUtils.toPaddedHex(Integer.parseInt(nfcId));
                if (useBluetooth && multiPlayer && connected) {
                    bleService.sendIndexedCommand(2, 2, hexNfcId, 5);
                }
            }
        }

        @Override
        public void onDisconnected() {
            connected = false;
        }

        @Override
        public void onProgress(int state) {
            // On state 2, connectedDevice and singlePlayerOnly are reset and the dialog closes.
            // The toast then follows the connected flag, and notifications are turned on only when
            // connected.
            if (state == 2) {
                singlePlayerOnly = false;
                connectedDevice = null;
                dismissLoadingDialog();
                if (connected) {
                    ToastUtils.showToastResId(TeamScoreCardRecordPlayerA.this, R.string.teammatch_nfc_success);
                    addNFCNotifyReceive();
                } else {
                    ToastUtils.showToastResId(TeamScoreCardRecordPlayerA.this, R.string.nfc_bluetooth_failure);
                }
            }
        }

        @Override
        public void onDeviceFound(BluetoothInformation info) {
            // Marks the link as live and turns on notifications directly on the service.
            connected = true;
            bleService.setCharacteristicNotify(true);
        }
    }

    /**
     * Adapter for the four-slot preview grid; getItem and getItemId return no data, so nothing can
     * be looked up by position through them.
     */
    public class PlayerIconAdapter extends BaseAdapter {
        public Context context;
        public List<PlayerSlot> items;

        public PlayerIconAdapter(Context context, List<PlayerSlot> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Reuses a recycled view and its ViewHolder when the grid hands one back, and inflates
            // only for new views.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.player_icon_item_layout, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon_image);
                holder.label = (TextView) view.findViewById(R.id.player_lable);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.label.setText(items.get(position).nickname);
            // The image URL is the base from AppConfig, then "icon", then the slot's icon value,
            // so padding slots and members without an icon load from their stored values. The
            // drawable placeholder shows while the image loads.
            Glide.with(context)
                    .load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + items.get(position).icon)
                    .bitmapTransform(new RoundedCornersTransformation(context, 10, 0, RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.drawable.layer_default)
                    .dontAnimate()
                    .into(holder.icon);
            return view;
        }

        public class ViewHolder {
            public TextView label;
            public ImageView icon;
        }
    }
}
