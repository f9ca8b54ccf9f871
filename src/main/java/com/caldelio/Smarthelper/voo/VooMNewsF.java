/*
 * Shows a pull-to-refresh news list with an auto-turning banner of top stories above it. loadNews
 * fetches the latest JSON, parses it with Gson and, when both the banner list and the article list
 * are non-empty, stores them in fields. It then redraws through refreshBanner, which also feeds
 * the list adapter, and saves a database copy on a background thread. If the fetch returns null
 * and a list field is still unset, the database copy is shown instead. Pulling from the top
 * reloads, pulling from the bottom appends older items, and the first successful load may open the
 * article named in the "push_title" preferences.
 */
package com.caldelio.Smarthelper.voo;

import app.news.NewsListAdapter;
import app.news.TopNewsHolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;
import app.util.BeanDbHelper;
import app.util.ImageCacheManager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.voo.bean.NewsListBean;
import com.caldelio.Smarthelper.voo.bean.ResultNewsRecentBean;
import com.caldelio.Smarthelper.voo.bean.TitleNewsBean;
import com.caldelio.Smarthelper.voo.bean.TopNewsBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VooMNewsF extends BaseFragment implements View.OnClickListener {
    /**
     * onCreateView inflates only while this is true, so a repeated call returns the same rootView
     * with its banner header already added.
     */
    public boolean viewPending = true;
    public View rootView;

    public PullToRefreshListView newsListView;
    public RelativeLayout emptyLayout;
    public ProgressBar progressBar;

    public NewsListAdapter adapter;
    public List<TitleNewsBean> titleNewsList;

    public ConvenientBanner banner;
    public List<TopNewsBean> topNewsList;
    public CBViewHolderCreator<TopNewsHolder> bannerHolderFactory;

    public ImageCacheManager imageCacheManager;
    public DisplayImageOptions displayOptions;

    /**
     * Static, so it is shared by every instance in the process; once cleared by a successful load
     * or a pull-down refresh, the push jump never runs again.
     */
    public static boolean firstLoad = true;
    /**
     * Read once per inflation in onCreateView and cleared after the first successful load has
     * tried the push jump.
     */
    public SharedPreferences pushPrefs;
    public String pushTitle;
    public int jpushFlag;
    public final String updateTimeKey = "updatetime";
    /**
     * Label text such as "上次刷新: " plus the formatted time, kept in mVooCache under updateTimeKey
     * so it survives a rebuilt fragment.
     */
    public String lastUpdateTime = "";
    /**
     * Month, day, hour and minute only, with no year.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.CHINA);

    /**
     * Called from onCreate, before any view exists; the options keep images on disk but not in
     * memory, and both the list adapter and the banner holders receive them.
     */
    public final void initManagers() {
        imageCacheManager = ImageCacheManager.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * 在后台线程中用新数据替换数据库中缓存的新闻
     * @param titleNews 新闻列表
     * @param topNews 顶部新闻
     */
    public void cacheNews(final List<TitleNewsBean> titleNews, final List<TopNewsBean> topNews){
        // Runs off the main thread so database work never blocks the UI; the class lock makes each
        // delete-then-save run whole before another call's starts, so two quick refreshes cannot
        // mix their rows.
        new Thread(new Runnable() {
            public void run() {
                synchronized (VooMNewsF.class) {
                    // Both tables are emptied first, so the stored copy holds only the latest
                    // fetch.
                    BeanDbHelper.deleteAllTitleNews();
                    BeanDbHelper.deleteAllTopNews();
                    BeanDbHelper.saveTitleNewsList(titleNews);
                    BeanDbHelper.saveTopNewsList(topNews);
                }
            }
        }).start();
    }

    /**
     * The request passes an empty argument; the callback parses the response, updates banner and
     * list, caches them and handles a pending push jump.
     */
    public final void loadNews() {
        // 加载新闻
        ActionRegistry.getNewsListAction().getMessage(getActivity(),
                new LoadingOverListener() {
                    public void loadingOver(Object obj) {
                        // Hiding the spinner and ending the pull animation happen on every
                        // outcome, so a failed or empty fetch does not leave the list spinning.
                        progressBar.setVisibility(View.GONE);
                        finishRefresh();
                        if (obj != null) {
                            // A non-null result is taken to be a JSON string.
                            ResultNewsRecentBean result = new Gson()
                                    .fromJson(
                                            (String) obj,
                                            ResultNewsRecentBean.class);
                            NewsListBean InfoLists = result.InfoLists;
                            // InfoLists may be absent in the JSON, so each list is read only
                            // through this null check.
                            List<TopNewsBean> topNews = InfoLists != null ? InfoLists.Carousel : null;
                            List<TitleNewsBean>titleNews = InfoLists != null ? InfoLists.lists : null;
                            // A response is accepted only when both lists have items; for example
                            // three carousel items with an empty article list are ignored, and the
                            // fields keep their earlier contents with nothing cached.
                            if (InfoLists != null && // InfoList
                                    topNews != null && topNews.size() > 0 && // 顶部新闻
                                    titleNews!= null && titleNews.size() > 0) { // 新闻列表
                                topNewsList = result.InfoLists.Carousel;
                                titleNewsList = result.InfoLists.lists;
                                refreshBanner();

                                // The screen is redrawn before the database copy is replaced.
                                cacheNews(titleNewsList, topNewsList);

                                // 消息推送跳转
                                if (firstLoad) {
                                    // The jump is attempted only when a stored title exists and
                                    // the stored "Jpush" value is 0.
                                    if (!"".equals(pushTitle)
                                            && jpushFlag == 0) {

                                        // 在新闻列表中查找
                                        for (int i = 0; i < titleNewsList.size(); i++) {
                                            if (pushTitle.equals(titleNewsList
                                                    .get(i).getTitle())) {
                                                TitleNewsBean news = titleNewsList
                                                        .get(i);
                                                // Same extras and keys as a tap on a list row, so
                                                // the content screen receives the same shape of data
                                                // from either path.
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        VooMNewsContentA.class);
                                                intent.putExtra("eventId",
                                                        "2003.1.1");
                                                intent.putExtra("docid", news.getDoc_id());
                                                intent.putExtra("docurl", news.getAd_url());
                                                intent.putExtra("doctype", news.getType());
                                                intent.putExtra("doctitle", news.getTitle());
                                                intent.putExtra("docsummary", news.getSummary());
                                                intent.putExtra("doc_picurl", news.getPic_url());
                                                getActivity().startActivity(
                                                        intent);
                                            }
                                        }

                                        // 在顶部新闻中查找
                                        for (int i = 0; i < topNewsList.size(); i++) {
                                            if (pushTitle.equals(topNewsList
                                                    .get(i).getTitle())) {
                                                TopNewsBean news = topNewsList
                                                        .get(i);
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        VooMNewsContentA.class);
                                                intent.putExtra("eventId",
                                                        "2003.1.1");
                                                intent.putExtra("docid", news.getDoc_id());
                                                intent.putExtra("docurl", news.getAd_url());
                                                intent.putExtra("doctype", news.getType());
                                                intent.putExtra("doctitle", news.getTitle());
                                                intent.putExtra("doc_picurl", news.getPic_url());
                                                intent.putExtra("docsummary", news.getSummary());
                                                getActivity().startActivity(
                                                        intent);
                                            }
                                        }
                                    }
                                    // Cleared only in the accepted-response branch, so a failed
                                    // first load keeps the push jump pending for the next load.
                                    firstLoad = false;

                                    // clear removes both the stored title and the flag; pushTitle
                                    // keeps its in-memory value, but firstLoad now blocks any
                                    // further jump.
                                    pushPrefs.edit().clear().commit();
                                }
                            }
                        }else if((topNewsList == null || titleNewsList == null) && BeanDbHelper.countTitleNews() > 0 && BeanDbHelper.countTopNews() > 0){
                            // 加载失败时使用数据库中缓存的新闻
                            titleNewsList = BeanDbHelper.getAllTitleNews();
                            // The database copy is used only when the fetch returned null and a
                            // list field is still null, so after one good load a failed refresh
                            // keeps what is on screen.
                            topNewsList = BeanDbHelper.getAllTopNews();
                            refreshBanner();
                        }
                    }
                }, "");
    }

    /**
     * The adapter is built on the first call, once data exists; later calls hand it the current
     * list.
     */
    public final void updateAdapter() {
        if (adapter == null) {
            adapter = new NewsListAdapter(getActivity(), titleNewsList,
                    imageCacheManager, displayOptions);
            newsListView.setAdapter(adapter);
        } else {
            adapter.setNewsList(titleNewsList);
        }
    }

    /**
     * Builds the holder factory on the first call and sets pages on every call, but notifies the
     * banner only on later calls. It also hides the spinner and updates the list, so banner and
     * list are always redrawn together.
     */
    public final void refreshBanner() {
        if (bannerHolderFactory == null) {
            bannerHolderFactory = new CBViewHolderCreator<TopNewsHolder>() {
                @Override
                public TopNewsHolder createHolder() {
                    return new TopNewsHolder(imageCacheManager,
                            displayOptions);
                }
            };
            banner.setPages(bannerHolderFactory,
                    topNewsList);
        } else {
            banner.setPages(bannerHolderFactory,
                    topNewsList);
            banner.notifyDataSetChanged();
        }
        // Each banner page is shown for 5000 ms before turning.
        banner.startTurning(5000);

        progressBar.setVisibility(View.GONE);
        updateAdapter();
    }

    public final void finishRefresh() {
        // The one-second delay keeps the pull header visible briefly even when the response
        // arrives at once.
        newsListView.postDelayed(new Runnable() {
            public void run() {
                newsListView.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Uses the doc id of the last article as the cursor for older items; for example, if the last
     * of 20 items has doc id 8123, "8123" is sent.
     */
    public final void loadMoreNews() {
        // Load more
        String lastDocId = null;
        // With no list or a single item, no cursor is built and no request is sent.
        if (titleNewsList != null && titleNewsList.size() > 1) {
            TitleNewsBean lastItem = titleNewsList.get(titleNewsList.size() - 1);
            lastDocId = Long.toString(lastItem.getDoc_id());
        }

        if (lastDocId != null) {
            ActionRegistry.getHistoryNewsListAction().getMessage(
                    getActivity(), new LoadingOverListener() {
                        public void loadingOver(Object obj) {
                            finishRefresh();
                            if (obj == null) return;
                            // The result is taken to be a list of articles and appended after the
                            // existing ones before the adapter is refreshed.
                            titleNewsList.addAll((List<TitleNewsBean>) obj);
                            updateAdapter();
                        }
                    }, lastDocId);
        } else {
            // Without a cursor only the pull animation is ended.
            finishRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (viewPending) {
            viewPending = false;
            rootView = inflater.inflate(R.layout.voo_fragment_main_content,
                    container, false);
            pushPrefs = getActivity().getSharedPreferences("push_title", Context.MODE_PRIVATE);
            pushTitle = pushPrefs.getString("value_title", "");
            jpushFlag = pushPrefs.getInt("Jpush", 0);

            newsListView = (PullToRefreshListView) rootView
                    .findViewById(R.id.voo_news_list);
            emptyLayout = (RelativeLayout) rootView
                    .findViewById(R.id.voo_news_list_empty_layout);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.voo_news_list_empty_progress_bar);
            // Tapping the empty view starts a new loadNews, which acts as a retry after a failed
            // first load.
            emptyLayout.setOnClickListener(this);

            // Added as a list header, so list positions include the header rows, which the item
            // click listener subtracts.
            View headerView = inflater.inflate(R.layout.voo_list_view_header,
                    null);
            banner = (ConvenientBanner) headerView
                    .findViewById(R.id.voo_list_header_banner);
            newsListView.getRefreshableView().addHeaderView(headerView);

            banner.setPageIndicator(new int[]{
                    R.drawable.voo_banner_indicator_normal,
                    R.drawable.voo_banner_indicator_focused});
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty layout with its progress bar shows until the adapter has rows.
        newsListView.setEmptyView(emptyLayout);

        // Restores the last refresh label saved by an earlier pull-down.
        lastUpdateTime = mVooCache.getAsString(updateTimeKey);
        if (lastUpdateTime != null && !lastUpdateTime.equals("")) {
            newsListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    lastUpdateTime);
        }

        newsListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pulling from the start reloads everything; any other mode is the pull
                        // from the end and appends older items.
                        if (newsListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            // The label is stamped and saved when the refresh starts, so it
                            // changes even if the load then fails.
                            lastUpdateTime = "上次刷新: " + dateFormat.format(new Date());
                            mVooCache.put(updateTimeKey, lastUpdateTime);
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(lastUpdateTime);
                            // Clearing firstLoad right after starting the reload cancels any
                            // pending push jump, even before the callback runs.
                            loadNews();

                            // 仅加载一次
                            firstLoad = false;
                        } else {
                            loadMoreNews();
                        }
                    }
                });

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header rows come first in the list; for example, with one header a tap on the
                // first article gives 1 - 1 = 0.
                position = position
                        - (newsListView.getRefreshableView()
                        .getHeaderViewsCount());
                // The banner row above the articles is no article.
                if (position < 0) return;
                TitleNewsBean news = (TitleNewsBean) adapter.getItem(position);

                Intent intent = new Intent(getActivity(), VooMNewsContentA.class);
                intent.putExtra("eventId", "2003.1.1");
                intent.putExtra("docid", news.getDoc_id());
                intent.putExtra("docurl", news.getAd_url());
                intent.putExtra("doctype", news.getType());
                intent.putExtra("doctitle", news.getTitle());
                intent.putExtra("docsummary", news.getSummary());
                intent.putExtra("doc_picurl", news.getPic_url());
                getActivity().startActivity(intent);
            }
        });

        // The first load starts only after the refresh and click listeners are set.
        loadNews();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voo_news_list_empty_layout:
                loadNews();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init manager
        initManagers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is restarted only once the adapter exists, that is, after data has been shown
        // at least once.
        if (adapter != null) {
            banner.startTurning(5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        banner.stopTurning();
    }
}
