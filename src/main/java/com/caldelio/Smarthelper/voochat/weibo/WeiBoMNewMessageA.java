/*
 * Lists new-message notifications for the current player. onCreate registers with EventBus, wires
 * the views, keeps any messages passed in the intent under "MESSAGE" as a fallback, and requests
 * fresh messages. The server callback fills messages and posts a code to handler, which syncs with
 * the database and binds NewMsgAdapter. Tapping an item checks the post's reply status and then
 * opens BBSContentA. EventBus MessageEntry events put new messages at the top of the list.
 * onDestroy removes messages with status "3" and reports the rest to BlogFeedView.
 */
package com.caldelio.Smarthelper.voochat.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.BlogFeedView;
import app.callback.MessageEntry;
import app.callback.NewMsgAdapter;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;
import app.util.BeanDbHelper;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSContentA;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class WeiBoMNewMessageA extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public PullToRefreshListView listView;
	public NewMsgAdapter adapter;
	/**
	 * The adapter is bound to this exact list, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	public List<NewMsgBean> messages = new ArrayList<NewMsgBean>();
	public List<NewMsgBean> pendingMessages = new ArrayList<NewMsgBean>();
	public TextView backView;
	public TextView titleView;
	/**
	 * Messages handed in by the intent. They are shown only when the server load fails or returns
	 * no list (handler code 1), and they are cleared once shown or after a successful load.
	 */
	public ArrayList<NewMsgBean> incomingMessages = new ArrayList<NewMsgBean>();
	public LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vooling_weibo_message_h);
		EventBus.getDefault().register(this);
		initViews();

		// This replaces the empty list and is null when the extra is absent, which case 1 of the
		// handler checks for.
		incomingMessages = (ArrayList<NewMsgBean>) getIntent()
				.getSerializableExtra("MESSAGE");

		loadNewMessages();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deleted entries are removed first so they are not included in the list reported below.
		removeMarkedMessages();
		if (messages != null) {
			BlogFeedView.getInstance().getOperationListener()
					.onUpdateNotifications((ArrayList) messages, 5);
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 删除标记为删除的消息，并且处理数据库的同步
	 */
	public final void removeMarkedMessages() {
		List<NewMsgBean> nmbs = new ArrayList<NewMsgBean>();
		if (messages != null && messages.size() > 0) {
			for (NewMsgBean nm : messages) {
				// Matches are collected and removed after the loop, because removing from messages
				// inside the for-each would throw ConcurrentModificationException.
				if ("3".equals(nm.Status)) {
					BeanDbHelper.deleteMyDocs(nm.DocId);
					BeanDbHelper.deleteMsgsByReply(nm);
					nmbs.add(nm);
				}
			}
			messages.removeAll(nmbs);
		}
	}

	/**
	 * 加载最新的消息
	 */
	public final void loadNewMessages() {
		ActionRegistry.getNewMessagesAction().getMessage(this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object obj) {
						String result = (String) obj;
						// A null response, or any response containing ERR.21, takes the failure
						// branch.
						if (result != null && !result.contains("ERR.21")) { // 更新成功
							listView.onRefreshComplete();
							ResultNewMsg newMsg = new Gson().fromJson(result,
									ResultNewMsg.class);
							// A successful reply without a MsgList falls back to the intent
							// messages, just as a failure does.
							if (newMsg.MsgList != null) {
								messages.clear();
								messages.addAll(newMsg.MsgList);
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						} else {
							handler.sendEmptyMessage(1);
							// This path never calls onRefreshComplete, so code 2 ends the refresh
							// animation one second later.
							handler.sendEmptyMessageDelayed(2, 1000);
						}
					}
				}, mPlayer.Id);
	}

	/**
	 * Message codes: 0 means a new server list to sync and show, 1 means fall back to the intent
	 * messages, 2 ends the refresh and redraws, and 3 redraws after an event insert. The handler
	 * is created with the activity, so it runs on the main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // 更新成功
				incomingMessages.clear();
				Logger.errorLong("msg", "=====");
				// The database sync returns a new list for this player, and its contents replace
				// the server list.
				List<NewMsgBean> newMsg = BeanDbHelper.syncNewMsgs(messages,
						mPlayer.Id);
				messages.clear();
				messages.addAll(newMsg);
				// The adapter is created on the first data that arrives; after that it is only
				// notified.
				if (adapter == null) {
					adapter = new NewMsgAdapter(messages,
							WeiBoMNewMessageA.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// Nothing changes unless intent messages remain. They are consumed here, so a
				// second failure keeps the list that is already shown.
				if (incomingMessages != null && incomingMessages.size() > 0) {
					messages.clear();
					for (NewMsgBean n : incomingMessages) {
						messages.add(n);
					}
					incomingMessages.clear();
					if (adapter == null) {
						adapter = new NewMsgAdapter(messages,
								WeiBoMNewMessageA.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				if (listView != null && listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	public final void initViews() {
		listView = (PullToRefreshListView) this
				.findViewById(R.id.blogfeed_listview);
		backView = (TextView) findViewById(R.id.news_weibo_back);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.news_message);
		listView.setOnItemClickListener(this);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiBoMNewMessageA.this.finish();
			}
		});
		// Pulling down reloads from the server, and the callback ends the refresh.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNewMessages();
			}
		});
	}

	/**
	 * One dialog is created lazily and reused on every click.
	 */
	public final void loadDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
		}
		progressDialog.show();
	}

	@Subscribe
	public void onEventMainThread(MessageEntry event) {
		Logger.error("TAG", " ---->");
		// Only events keyed "MESSAGE" are inserted, at index 0, followed by a redraw via code 3.
		if ("MESSAGE".equals(event.key)) {
			messages.add(0, event.message);
			handler.sendEmptyMessage(3);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of the list index, so position 1 maps to
		// messages.get(0).
		final NewMsgBean selected = messages.get(position - 1);
		// A message already marked deleted only clears its replies from the database and shows a
		// toast, with no network call.
		if ("3".equals(selected.Status)) {
			BeanDbHelper.deleteMsgsByReply(selected);
			ToastUtils.showToastResId(this, R.string.doc_hasbeendeleted);
			return;
		}
		loadDialog();
		ActionRegistry.getReplyStatusAction().getMessage(this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object obj) {
						String result = (String) obj;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A null result leaves the list unchanged; the dialog has already been
						// dismissed.
						if (result != null) {
							List<NewMsgBean> temp = new ArrayList<NewMsgBean>();
							// Every message on the same post is handled: PushType "2" entries are
							// marked read and the rest are deleted from the database. They are
							// collected in temp and removed after the loop.
							for (NewMsgBean n : messages) {
								if (selected.DocId.equals(n.DocId)) {
									if ("2".equals(n.PushType)) {
										BeanDbHelper.markMsgRead(n, mPlayer.Id);
									} else {
										BeanDbHelper.deleteMsgsByReply(n);
									}
									temp.add(n);
								}
							}
							// Any other result opens the post detail with its docid and keys, then
							// drops the handled messages from the list.
							if (!"ERR.22".equals(result)) {
								removeMarkedMessages();
								Intent i = new Intent(WeiBoMNewMessageA.this,
										BBSContentA.class);
								i.putExtra("docid", selected.DocId);
								i.putExtra("keys", selected.Keys);
								startActivity(i);
								messages.removeAll(temp);
								adapter.notifyDataSetChanged();
							} else { // 帖子已删除
								BeanDbHelper.deleteMyDocs(selected.DocId);
								messages.removeAll(temp);
								adapter.notifyDataSetChanged();
								ToastUtils.showToastResId(
										WeiBoMNewMessageA.this,
										R.string.doc_hasbeendeleted);
							}
						}
					}
				}, mPlayer.Id, selected.DocId, selected.Keys);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is redrawn each time the activity comes back to the foreground, once an adapter
		// exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
