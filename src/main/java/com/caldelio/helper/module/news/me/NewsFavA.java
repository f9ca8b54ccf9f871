/*
 * Screen that lists the user's favourite news items and lets them be removed. onCreate sets up an
 * empty list, asks FavoriteListTask for the favourites, and falls back to the copy in mVooCache
 * when the result is null. Each successful load or removal writes favList back to that cache,
 * under the key "NewsFav". Items are removed either through deleteFav, after the server confirms,
 * or through a BackFavEvent carrying an index. Both paths remove the item from favList and tell
 * the adapter which row changed.
 */
package com.caldelio.helper.module.news.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.BackFavEvent;
import com.caldelio.helper.bean.NewsFav;
import com.caldelio.helper.config.BaseA;

import app.adapter.NewsFavAdapter;
import app.api.CancelFavoriteRequest;
import app.api.FavoriteListTask;
import app.callback2.LoadingOverListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFavA extends BaseA {
    public RecyclerView recyclerView;
    public List<NewsFav> favList;
    public NewsFavAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_list);
        prepareView();
        loadFavs();
        // Registration happens after the load request is issued and is balanced by the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackFavEvent event) {
        int position2 = event.getIndex();
        // The event's index must be a valid position in favList, which loadFavs has filled by this
        // point.
        favList.remove(position2);
        saveFavsToCache();
        adapter.notifyItemRemoved(position2);
        // Rebinds every row from the removed position onward so their positions are current. For
        // example, removing index 2 from 5 items leaves 4 and refreshes from 2 with a count of 4.
        adapter.notifyItemRangeChanged(position2, favList.size());

    }

    public void prepareView() {
        title(R.string.favourite);
        action(R.drawable.svg_back4white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // 初始化空数据
        showFavs(new ArrayList<>(0));
    }

    public final void loadFavs() {
        FavoriteListTask.getInstance().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                // A non-null result replaces favList and is written to the cache. A null result
                // reads the last cached list instead.
                if (object != null) {
                    favList = (List<NewsFav>) object;
                    showFavs(favList);
                    // 保存到缓存
                    saveFavsToCache();
                } else {
                    // 从缓存加载
                    favList = loadCachedFavs();
                    // The cached list can be null, for example before anything has been saved, and
                    // showFavs then leaves the current rows unchanged.
                    showFavs(favList);
                }
            }
        }, mPlayer.Id);
    }
    public final void showFavs(List<NewsFav> list) {
        if (list == null) {
            return;
        }
        if (adapter == null) {
            adapter = new NewsFavAdapter(list, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNews(list);
        }
    }

    // 读取缓存
    public final List<NewsFav> loadCachedFavs() {
        // Reads the object stored under the simple class name "NewsFav", the same key
        // saveFavsToCache writes.
        return (List<NewsFav>) mVooCache.getAsObject(NewsFav.class.getSimpleName());
    }

    // 保存数据到缓存
    public final void saveFavsToCache() {
        if (favList != null) {
            // The list is stored as a Serializable, so it must be a serializable List
            // implementation.
            mVooCache.put(NewsFav.class.getSimpleName(), (Serializable) favList);
        }
    }
    // 删除单个收藏
    public void deleteFav(String newsId, final int position) {
        CancelFavoriteRequest.getInstance().cancelFavorite(new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                // The local list and the cache change only after the server call returns a
                // non-null result. Otherwise the user sees the failure message.
                if (object != null) {
                    favList.remove(position);
                    saveFavsToCache(); // 删除后保存到缓存
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, favList.size());
                }else{
                    ToastUtils.showToastResId(NewsFavA.this, R.string.fav_del_fail);
                }
            }
        }, mPlayer.Id,newsId
        );
    }
}
