/*
 * Shows the current player's published documents in a pull-to-refresh list, loading them through
 * the registry's doc action and caching each received page per player with BeanDbHelper. Pulling
 * from the top reloads from id "0" and replaces the list, while pulling from the end pages on from
 * the last document's DocId and appends. Network callbacks fill the shared docs list and then post
 * to the handler, which either rebuilds the adapter or stops the refresh spinner. Tapping an item
 * remembers it as selectedDoc and opens its detail screen; a later DELETE bus event removes that
 * remembered document.
 */
package com.caldelio.Smarthelper.mine;

import events.BusEvent;
import support.DocAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.bean.ResultMyDocs;
import com.caldelio.Smarthelper.voo.bean.MyDocBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSContentA;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.BeanDbHelper;
import app.util.ActionRegistry;

public class MineMPublishA extends BaseA {
    public PullToRefreshListView listView;
    public DocAdapter adapter;
    /**
     * Backing list shared by both loaders, the adapter and the click handler; loadDocs replaces
     * its contents on success, loadMoreDocs appends to it.
     */
    public List<MyDocBean> docs = new ArrayList<>();
    /**
     * Last tapped document, kept so a later DELETE event knows which entry to drop.
     */
    public MyDocBean selectedDoc;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 builds a new adapter over docs; what 1 only ends a pending refresh and is
            // sent when no usable data arrived.
            switch (msg.what) {
                case 0:
                    //刷新界面
                    adapter = new DocAdapter(MineMPublishA.this, docs);
                    listView.setAdapter(adapter);
                    break;
                case 1:
                    //当数据获取不到时，关闭下拉、上拉刷新进度条
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    public final void loadDocs(String id) {
        ActionRegistry.getMyDocsAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object data) {
                String s = (String) data;
                // A null reply or the "ERR.21" marker counts as failure; anything else is parsed
                // as ResultMyDocs JSON.
                if (s != null && !"ERR.21".equals(s)) {
                    listView.onRefreshComplete();
                    Gson gson = new Gson();
                    ResultMyDocs doclist = gson.fromJson(s, ResultMyDocs.class);
                    // Cleared before adding so a reload from id "0" replaces the list rather than
                    // appending; a reply without DocList leaves the list empty.
                    docs.clear();
                    if (doclist != null && doclist.DocList != null) {
                        docs.addAll(doclist.DocList);
                        BeanDbHelper.saveDocs(doclist.DocList, mPlayer.Id);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    // The spinner is closed after a one-second delay rather than at once.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    // Only when this load was not started by a pull gesture, such as the first
                    // load from onCreate, does the list fall back to the documents cached for this
                    // player.
                    if (!listView.isRefreshing()) {
                        List<MyDocBean> list = BeanDbHelper.getDocsByPlayer(mPlayer.Id);
                        if (list != null) {
                            docs.addAll(list);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }, mPlayer.Id, id);
    }

    public final void loadMoreDocs(String id) {
        ActionRegistry.getMyDocsAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object data) {
                String s = (String) data;
                if (s != null && !"ERR.21".equals(s)) {
                    listView.onRefreshComplete();
                    Gson gson = new Gson();
                    ResultMyDocs doclist = gson.fromJson(s, ResultMyDocs.class);
                    // A null parse result or a missing DocList is treated the same as an empty
                    // page.
                    List<MyDocBean> result = doclist == null ? null : doclist.DocList;
                    if (result != null && result.size() > 0) {
                        docs.addAll(result);
                        BeanDbHelper.saveDocs(doclist.DocList, mPlayer.Id);
                        // Appended rows are shown by notifying the adapter built by an earlier
                        // loadDocs instead of creating a new one.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToastText(MineMPublishA.this, "没有更多了");
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }, mPlayer.Id, id);
    }

    public final void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.plv);
        listView.setEmptyView(findViewById(R.id.content_null));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // PULL_FROM_START means a fresh load; any other mode pages from the end, keyed by
                // the last loaded DocId, e.g. with three docs it pages after docs.get(2).DocId.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    loadDocs("0");
                } else {
                    if (docs != null && docs.size() > 0) {
                        loadMoreDocs(docs.get(docs.size() - 1).DocId);
                    } else {
                        // With nothing to page after, only the spinner is closed.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRegistry.getEventLogAction().getMessage(MineMPublishA.this, null, "2006.7.1");
                // List positions are one ahead of docs indexes, so tapping position 1 selects
                // docs.get(0).
                selectedDoc = docs.get(position - 1);
                Intent intent = new Intent(MineMPublishA.this, BBSContentA.class);
                intent.putExtra("docid", selectedDoc.DocId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voochat_weibo_main);
        title(R.string.fragment_mine_publish_history_voo);
        initViews();
        loadDocs("0");
        // Registered here and unregistered in onDestroy, so bus events only reach the screen while
        // it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(BusEvent busEvent) {
        String eventAction = busEvent.action;
        // Only DELETE is handled; it removes selectedDoc, the document last opened from this list.
        if ("DELETE".equals(eventAction)) {
            docs.remove(selectedDoc);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
