/*
 * Shows the player's friend list in alphabetical order, with a header for each initial letter. The
 * cached list appears first; a network fetch then replaces it, sorts it and caches it again.
 * Remark and delete events from EventBus change the same list and save it. Every ordering and
 * header uses one key from computeSortKey: the pinyin of the remark, or of the name when the
 * remark is empty.
 */
package com.caldelio.helper.im.activity;

import app.friend.FriendApi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.adapter.ImFLAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetMyFriends;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.utils.PinyinHelper;

import decoration.GroupHeaderDecoration;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class ImFriendsListActivity extends BaseA {

  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  public List<Friend> friends;
  public ImFLAdapter adapter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_im_friends_list);

    ButterKnife.bind(this);
    // The activity registers here and unregisters in onDestroy, so the remark and delete handlers
    // run only while this screen exists.
    EventBus.getDefault().register(this);

    title(R.string.jco_friends_list);

    initView();

    // The cache is read before the network call so a saved list shows at once; this must follow
    // initView, since it feeds the adapter.
    loadCachedFriends();
    loadFriendsFromNetwork();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onRemarkEvent(ImHomeActivity.RemarkEvent event) {
    for (Friend next : friends) {
      if (next.FriendId.equals(event.friend.FriendId)) {
        // The remark is changed in place and saved; the list is not sorted again here.
        next.Remark = event.friend.Remark;
        saveFriends();
        break;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onDeleteEvent(ImHomeActivity.DeleteEvent event) {
    for (Friend next : friends) {
      if (next.FriendId.equals(event.friendId)) {
        // The break right after remove ends the for-each loop before its iterator sees the change,
        // which would otherwise throw ConcurrentModificationException.
        friends.remove(next);
        saveFriends();
        break;
      }
    }
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  public final void initView() {

    adapter = new ImFLAdapter(this);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    recyclerView.addItemDecoration(new GroupHeaderDecoration(this, new GroupHeaderDecoration.GroupHeaderProvider() {

      @Override public String getGroupTitle(int position) {
        Friend f = friends.get(position);
        String sortKey;
        if (TextUtils.isEmpty(f.Remark)) {
          sortKey = computeSortKey(f.Name);
        } else {
          sortKey = computeSortKey(f.Remark);
        }
        return sortKey.substring(0, 1).toUpperCase();
      }

      @Override public long getGroupId(int position) {
        Friend f = friends.get(position);
        String sortKey;
        if (TextUtils.isEmpty(f.Remark)) {
          sortKey = computeSortKey(f.Name);
        } else {
          sortKey = computeSortKey(f.Remark);
        }
        // The id is the code of the uppercased first character, so zhang and Zhou both give 90 and
        // # gives 35; friends who share an initial share a group.
        char firstChar = sortKey.charAt(0);
        return Character.toUpperCase(firstChar);
      }
    }));
  }

  public final void loadCachedFriends() {
    friends = (List<Friend>) mVooCache.getAsObject("FriendListKey" + mPlayer.Id);
    if (friends != null) {
      adapter.setFriends(friends);
    }
  }

  public final void loadFriendsFromNetwork() {

    FriendApi.getDefault().getMyFriends(new NetworkCallback<ResultGetMyFriends>() {

      @Override public void onSuccess(ResultGetMyFriends data) {
        // A null FriendList leaves the shown list as it is; otherwise the new list is sorted
        // before it is cached and handed to the adapter.
        List<Friend> list = data.FriendList;

        if (list != null) {
          friends = list;

          sortFriends();

          saveFriends();
        }
      }
    }, mPlayer.Id, "1");
  }

  public final void sortFriends() {
    Collections.sort(friends, new Comparator<Friend>() {

      // "@" keys sort first, "#" keys last
      @Override public int compare(Friend f1, Friend f2) {
        String s1, s2;
        if (TextUtils.isEmpty(f1.Remark)) {
          s1 = computeSortKey(f1.Name);
        } else {
          s1 = computeSortKey(f1.Remark);
        }
        if (TextUtils.isEmpty(f2.Remark)) {
          s2 = computeSortKey(f2.Name);
        } else {
          s2 = computeSortKey(f2.Remark);
        }
        // Collections.sort is stable, so friends with equal keys keep the order the server sent.
        if (s1.equals(s2)) return 0;
        if (s1.equals("@") || s2.equals("#")) return -1;
        if (s1.equals("#") || s2.equals("@")) return 1;

        // Other keys compare as whole strings, so the full pinyin, not just the initial, decides
        // the order within a letter.
        return s1.compareTo(s2);
      }
    });
  }

  public final void saveFriends() {
    // The cache key includes the player id, so each account keeps its own list.
    mVooCache.put("FriendListKey" + mPlayer.Id, (Serializable) friends);
    adapter.setFriends(friends);
  }

  // Pinyin sort key; "#" when it does not start with a letter
  public final String computeSortKey(String source) {
    String sortKey = PinyinHelper.getInstance().toPinyin(source);
    // An answer of unknown from toPinyin counts as a failed conversion, except when the source
    // itself is the word unknown.
    if (!"unknown".equals(source) && "unknown".equals(sortKey)) {
      return "#";
    } else if (sortKey.isEmpty()) {
      return "#";
    }

    String s = sortKey.substring(0, 1);
    // The whole pinyin is returned when its first character is an ASCII letter; a key that starts
    // with 1, for example, yields #.
    return s.matches("[A-Za-z]") ? sortKey : "#";
  }
}
