/*
 * Shows a chat home list with one row for each friend who already has private message history on
 * this device, plus a new-friends count and buttons for related screens. The full friend list is
 * kept in allFriends, cached for each player and refreshed from the server. refreshList builds the
 * visible rows from that list and the IM client's local history. EventBus events from other
 * screens add, rename or remove entries in allFriends and save it, while incoming private messages
 * either rebuild the rows or start a new fetch.
 */
package com.caldelio.helper.im.activity;

import app.friend.FriendApi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.drawer.VooChatA;
import com.caldelio.helper.home.main.NewHomeFragment;
import com.caldelio.helper.im.adapter.ImHomeAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetMyFriends;
import com.caldelio.helper.im.beans.ResultSearchStrangers;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.view.smrv.PtrSwipeMenuRecyclerView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class ImHomeActivity extends BaseA {

  public ImHomeAdapter adapter;
  public PtrSwipeMenuRecyclerView refreshView;
  public RecyclerView listView;
  /**
   * Holds the rows shown right now; every refreshList call rebuilds it from scratch.
   */
  public List<Friend> friendList = new ArrayList<>();

  /**
   * Holds the full friend list from the server or the cache; it is null until one of them has
   * loaded, which the event handlers check before using it.
   */
  public List<Friend> allFriends;

  public static class StatusEvent {
    public final boolean enabled;

    public StatusEvent(boolean enabled) {
      this.enabled = enabled;
    }
  }

  public static class AddEvent {
    public final Friend friend;
    public boolean flagged = false;

    public AddEvent(Friend friend) {
      this.friend = friend;
    }
  }

  public static class DeleteEvent {
    public final String friendId;

    public DeleteEvent(String friendId) {
      this.friendId = friendId;
    }
  }

  public static class RemarkEvent {
    public final Friend friend;

    public RemarkEvent(Friend friend) {
      this.friend = friend;
    }
  }

  public static class SendEvent {
    public final String targetId;

    public SendEvent(String targetId) {
      this.targetId = targetId;
    }
  }

  public final void saveAllFriends() {
    mVooCache.put("AllListKey" + mPlayer.Id, (Serializable) allFriends);
  }

  public final void loadFriendsFromNetwork() {

    FriendApi.getDefault().getMyFriends(new NetworkCallback<ResultGetMyFriends>() {

      @Override public void onSuccess(ResultGetMyFriends data) {
        // A missing list leaves both the cache and the rows as they were.
        if (data.FriendList == null) {return;}

        allFriends = data.FriendList;
        saveAllFriends();
        refreshList();
      }


      // Stops the pull-to-refresh indicator once the request finishes.
      @Override public void onFinish() {
        CommonUtils.stopRefresh(refreshView);
      }
    }, mPlayer.Id, "2");
  }

  public final void loadStrangersCount() {
    FriendApi.getDefault().askMyPermission(new NetworkCallback<ResultSearchStrangers>() {

      @Override public void onSuccess(ResultSearchStrangers data) {
        if (data != null && data.FriendList != null) {
          // Only the size of the returned list is used, as the new-friends badge count.
          adapter.setNewFriendsCount(data.FriendList.size());
        }
      }
    }, mPlayer.Id);
  }

  public final boolean containsFriend(List<Friend> friendList, String playerId) {
    for (Friend f : friendList) {
      // Matches on FriendId alone; an empty list returns false.
      if (f.FriendId.equals(playerId)) {
        return true;
      }
    }
    return false;
  }

  public final void loadCachedAllFriends() {
    allFriends = (List<Friend>) mVooCache.getAsObject("AllListKey" + mPlayer.Id);
    if (allFriends == null) return;
    refreshList();
  }

  /**
   * One row for each friend this device has a private conversation with, showing its last message.
   */
  public final void refreshList() {
    friendList = new ArrayList<>();
    RongIMClient client = RongIM.getInstance().getRongIMClient();
    if (client != null && allFriends != null) {
      for (Friend f : allFriends) {
        // Friends with no local private history get no row, and the last element of the returned
        // list is taken as the latest message.
        List<Message> messages = client.getHistoryMessages(Conversation.ConversationType.PRIVATE, f.FriendId);
        if (messages.isEmpty()) continue;
        Message last = messages.get(messages.size() - 1);
        // A fresh Friend is filled in, so the entries in allFriends never receive a row's content
        // and time.
        Friend row = new Friend();
        row.FriendId = f.FriendId;
        row.Name = f.Name;
        row.Remark = f.Remark;
        row.Icon = f.Icon;
        row.Grade = f.Grade;
        row.Status = f.Status;
        row.content = new SpannableString(last.getContent().getContent());
        // Formats the sent time as month-day hour:minute in the device's default locale.
        row.time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last.getSentTime()));
        friendList.add(row);
      }
    }
    adapter.setFriends(friendList);
  }

  public final boolean isPrivateConversation(Conversation.ConversationType type) {
    return type == Conversation.ConversationType.PRIVATE;
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(Event.OnReceiveMessageEvent event) {
    Message msg = event.getMessage();
    String targetId = msg.getTargetId();
    Conversation.ConversationType type = msg.getConversationType();
    // Only private messages matter here. A sender who already has a row only needs the rows
    // rebuilt. Any other sender may be new, so the friend list is fetched again, and its success
    // path rebuilds the rows.
    if (isPrivateConversation(type)) {
      if (containsFriend(friendList,
          targetId)) {
        Logger.errorLong("rongIm", "imhome收到消息");
        refreshList();
      } else {
        Logger.errorLong("rongIm", "imhome收到消息(新人)");
        loadFriendsFromNetwork();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onSendEvent(SendEvent event) {
    // Sending to someone not in allFriends, or before any list has loaded, starts a new fetch so
    // the new contact can get a row.
    if (allFriends == null || !containsFriend(allFriends, event.targetId)) {
      loadFriendsFromNetwork();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onAddEvent(AddEvent event) {
    if (allFriends == null) {
      loadFriendsFromNetwork();
      return;
    }
    // contains relies on Friend's equals, unlike the FriendId checks elsewhere; only the cache is
    // saved here, and the rows are not rebuilt.
    if (!allFriends.contains(event.friend)) {
      allFriends.add(event.friend);
    }
    saveAllFriends();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onRemarkEvent(RemarkEvent event) {
    if (allFriends == null) return;
    for (Friend f : allFriends) {
      if (f.FriendId.equals(event.friend.FriendId)) {
        // Only allFriends is updated; the rows pick up the new remark the next time refreshList
        // runs, such as on restart.
        f.Remark = event.friend.Remark;
        break;
      }
    }
    saveAllFriends();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onDeleteEvent(DeleteEvent event) {
    if (allFriends == null) return;
    for (Friend f : allFriends) {
      if (f.FriendId.equals(event.friendId)) {
        // The break after remove ends the loop before the for-each iterator can throw
        // ConcurrentModificationException.
        allFriends.remove(f);
        break;
      }
    }
    saveAllFriends();
  }

  public final void initData() {

    loadFriendsFromNetwork();
    loadStrangersCount();
  }

  public final void initView() {

    refreshView = (PtrSwipeMenuRecyclerView) findViewById(R.id.swipe_recycler_view);
    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

      // A pull fetches both the friend list and the new-friends count again.
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        initData();
      }
    });

    listView = refreshView.getRefreshableView();

    listView.setHasFixedSize(true);
    listView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new ImHomeAdapter(this);


    listView.setAdapter(adapter);
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.im_home_friends:
        // Each entry logs a fixed event code through the action registry before it opens its
        // screen.
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.02");
        startActivity(new Intent(this, ImFriendsListActivity.class));
        break;
      case R.id.im_home_new_friends:
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01");
        // Opening the new-friends screen clears the badge at once, before that screen loads.
        adapter.setNewFriendsCount(0);
        Intent it1 = new Intent(this, ImNewFriendsActivity.class);
        it1.putExtra("TcType", "1");
        startActivity(it1);
        break;
      case R.id.im_home_stranger:
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.03");
        startActivity(new Intent(this, ImStrangersListActivity.class));
        break;
      case R.id.im_home_rank:
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.05");
        startActivity(new Intent(this, ImRankActivity.class));
        break;
      case R.id.im_home_moments:
        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.04");
        startActivity(new Intent(this, VooChatA.class));
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_im_home);

    title(R.string.jco_voo_chat);

    EventBus.getDefault().register(this);

    // initView must run first, because refreshList, reached from the cached load, writes to the
    // adapter; the cached rows then show until initData's fetches return.
    initView();
    loadCachedAllFriends();
    initData();
  }

  @Override public void onRestart() {
    super.onRestart();
    // Rebuilds the rows from local history when the user comes back, which picks up messages
    // exchanged on other screens.
    if (allFriends != null) {
      refreshList();
    }
  }

  @Override public void onDestroy() {
    // Posts NewHomeFragment.ImDotEvent as the screen closes, then stops receiving events.
    EventBus.getDefault().post(new NewHomeFragment.ImDotEvent());
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
