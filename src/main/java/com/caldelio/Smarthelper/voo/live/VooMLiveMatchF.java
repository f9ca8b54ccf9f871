/*
 * Shows a pull-to-refresh list of live matches for the current player and opens a match room
 * screen when a row is tapped. A refresh calls getLiveMatchData, whose callback refills the shared
 * mLiveMatchs list. It then posts a message to handler, which binds or updates the adapter and
 * sets the empty text. If the request yields null, the last cached JSON is used instead. A tap
 * goes through getLiveMatchInfo, which fetches room info or falls back to cached info, then
 * skipPage, which builds the intent with a computed round and a LiveMatchScore from packageData.
 * onCreateView must run before onActivityCreated, because the listeners are attached to the list
 * it inflates.
 */
package com.caldelio.Smarthelper.voo.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchScore;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

import com.bumptech.glide.Glide;

/**
 * 实时赛事Fragment
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class VooMLiveMatchF extends BaseFragment {
    private static final String TAG = "VooMLiveMatchF";
    // Message codes for handler: success means mLiveMatchs has just been refilled, error means the
    // list is empty or could not be loaded.
    private static final int WAHT_SUCCESS = 0;
    protected static final int WHAT_ERROR = 1;
    private View mMainView;
    private PullToRefreshListView mListView;
    private TextView mEmpty;
    private VooMLiveMatchAdapte mAdapter;
    // The adapter is built over this same list instance, so callbacks change it in place (clear,
    // addAll, remove) and then notify the adapter instead of replacing the reference.
    private List<LiveMatchBean> mLiveMatchs = new ArrayList<LiveMatchBean>();
    private LoadingDialog mDialog;
    /* Handler 接收处理 */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WAHT_SUCCESS:// 获取赛事数据成功

                    if (mLiveMatchs != null) {// 赛事数据返回成功

                        // 为ListView设置适配器
                        if (null != mAdapter) {
                            mEmpty.setText("");
                            mAdapter.notifyDataSetChanged();

                        } else {
                            mEmpty.setText("");
                            // The adapter is created lazily on the first success and bound to the
                            // shared list; later successes only call notifyDataSetChanged.
                            mAdapter = new VooMLiveMatchAdapte(mContext, mLiveMatchs);
                            mListView.setAdapter(mAdapter);
                        }
                        // An empty result still installs the adapter, but mEmpty, set as the
                        // list's empty view, shows the no-data text.
                        if (mLiveMatchs.size() <= 0) {
                            mEmpty.setText(R.string.no_data);
                        }

                    } else {
                        mEmpty.setText(R.string.no_data);
                    }
                    break;

                case WHAT_ERROR:
                    // The list may have been cleared just before this message was sent, so
                    // notifying makes the visible rows match it.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mEmpty.setText(R.string.no_data);
                    ToastUtils.showToastResId(mContext,R.string.live_error);
                    break;
                default:
                    break;
            }

        }
    };
    // Guards inflation so that a repeated onCreateView returns the same view instead of inflating
    // a new one.
    private boolean mInitView = true;

    /******************** normal method **********************/
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mInitView) {
            mInitView = false;
            // 加载布局
            mMainView = inflater.inflate(R.layout.m_frag_live_match_layout, container, false);
            mListView = (PullToRefreshListView) mMainView.findViewById(R.id.m_live_lv);
            mListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            mEmpty = (TextView) mMainView.findViewById(R.id.m_live_empty);
            // 在代码里设置emptyView
            mListView.setEmptyView(mEmpty);
        }
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the last refresh label saved under UPDATETIME in a previous session, if there
        // is one.
        updateTime = mVooCache.getAsString(UPDATETIME);
        if (updateTime != null && !updateTime.equals("")) {
            // * 设置最近一次刷新的时间
            mListView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
        }
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the update_time resource string followed by the current time in
                // month-day hour:minute form. It is cached so that the next onActivityCreated can
                // show it.
                updateTime = getActivity().getResources().getString(R.string.update_time) + sd.format(new Date());
                mVooCache.put(UPDATETIME, updateTime);
                // * 设置最近一次刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
                getLiveMatchData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed once scrolling is idle.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Glide.with(mContext).pauseRequests();

                } else {
                    Glide.with(mContext).resumeRequests();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports one leading row before the data, so the data index is position
                // minus one; tapping position 3 opens mLiveMatchs.get(2).
                if (position >= 1) {
                    // 打开赛事房间后的行为记录
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2003.8.1");
                    LiveMatchBean lm = mLiveMatchs.get(position - 1);
                    String status = lm.ShowStatus;
                    // Always passes "track", so skipPage takes its only branch.
                    getLiveMatchInfo(lm, "track", true);
                }
            }

        });
        // The first refresh is started 300 ms after setup. This fires onRefresh, which updates the
        // label and loads the data.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing();
            }
        }, 300);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    String updateTime = "";
    // Cache key for the refresh label: the class's simple name plus "updatetime".
    final String UPDATETIME = VooMLiveMatchF.class.getSimpleName() + "updatetime";
    SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    // Shows a loading dialog and requests room info for lm.MatchId. A normal reply is cached per
    // match, parsed and passed to skipPage. The reply "ERR.21" shows a toast and drops the match
    // from the list. A null reply falls back to the cached copy; if there is none, only the dialog
    // is dismissed.
    private void getLiveMatchInfo(final LiveMatchBean lm, final String targetF, final boolean clickType) {
        final VooCache cache = VooCache.get(getActivity(), "live");
        loadDialog();
        /* 获取本人赛事信息 */
        ActionRegistry.getLiveMatchRoomInfoAction().getMessage(mContext, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String info = (String) result;
                if (info != null) {
                    if (!"ERR.21".equals(info)) {
                        cache.put(ResultLiveMatchInfo.class.getSimpleName() + "MATCHID" + lm.MatchId, info);
                        ResultLiveMatchInfo result2 = new Gson().fromJson(info, ResultLiveMatchInfo.class);
                        skipPage(lm, result2, targetF, clickType);
                    } else {
                        ToastUtils.showToastResId(mContext, R.string.live_member_join);
                        // Removing from the shared list and then notifying makes the row disappear
                        // at once.
                        mLiveMatchs.remove(lm);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The key must match the one written on success, including the MatchId suffix.
                    String s = cache.getAsString(ResultLiveMatchInfo.class.getSimpleName() + "MATCHID" + lm.MatchId);
                    if (s != null) {
                        ResultLiveMatchInfo result3 = new Gson().fromJson(s, ResultLiveMatchInfo.class);
                        skipPage(lm, result3, targetF, clickType);
                    }
                }
            }
        }, lm.MatchId);
    }

    // Each call creates a new dialog and overwrites mDialog, so the callback dismisses the most
    // recent one.
    private void loadDialog() {
        mDialog = new LoadingDialog(mContext);
        mDialog.show();
    }

    // Copies match fields into a LiveMatchScore and builds the scorecard's hole names and pars
    // with OUT and IN subtotal columns.
    private LiveMatchScore packageData(LiveMatchBean liveMatch, ResultLiveMatchInfo matchInfo) {
        LiveMatchScore data = new LiveMatchScore();
        data.matchName = matchInfo.MatchName;
        data.matchId = matchInfo.MatchId;
        data.courseName = matchInfo.CourseName;
        data.beginDate = matchInfo.BeginDate;
        data.endData = matchInfo.EndDate;
        data.shareLogo = matchInfo.Logo;
        data.portraitBanner = matchInfo.VerticalPic;
        data.landscapeBanner = matchInfo.CrossPic;
        data.roundSize = Integer.parseInt(matchInfo.MatchRound);
        if (matchInfo.SexType != null) {
            data.rankSexyType = Integer.parseInt(matchInfo.SexType);
        }

        List<LiveFairway> fairways = matchInfo.FairwayList;
        List<String> holeNames = new ArrayList<String>();
        List<Integer> holePars = new ArrayList<Integer>();
        int innerPar = 0;
        int outerPar = 0;
        // The first nine holes add to outerPar, and an OUT column is inserted after the ninth; the
        // rest add to innerPar, with IN after the last. For 18 holes of par 4, the names are 1 to
        // 9, OUT, 10 to 18, IN, and the pars are nine 4s, 36, nine 4s, 36, giving 20 entries. With
        // nine holes or fewer there is no IN column; with fewer than nine there is no OUT either.
        for (int i = 0; i < fairways.size(); i++) {
            LiveFairway fairway = fairways.get(i);
            holeNames.add(fairway.FairwayName);
            holePars.add(fairway.Par);
            if (i < 9) {
                outerPar += fairway.Par;
                if (i == 8) {
                    holePars.add(outerPar);
                    holeNames.add("OUT");
                }
            } else {
                innerPar += fairway.Par;
                if (i == fairways.size() - 1) {
                    holePars.add(innerPar);
                    holeNames.add("IN");
                }
            }

        }
        data.holeNames = holeNames;
        data.holePars = holePars;
        /* 比赛进行中那轮 */
        if ("2".equals(matchInfo.Status)) {
            data.currentRound = Integer.parseInt(matchInfo.MatchRound);
        } else if ("0".equals(matchInfo.Status)) {
            data.currentRound = -1;
        } else {
            data.currentRound = (int) parseAndCompareDate(matchInfo) + 1;
        }
        return data;
    }

    // Returns the whole days from BeginDate to CurrentDate, both parsed as yyyy-MM-dd. Integer
    // division drops any partial day. If CurrentDate is two days after BeginDate, the difference
    // is 172,800,000 ms, giving 2 and round 3. Any parse failure returns -2, so the derived round
    // becomes -1.
    private long parseAndCompareDate(ResultLiveMatchInfo matchInfo) {
        long day = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateCurrent = dateFormat.parse(matchInfo.CurrentDate);
            Date dateEnd = dateFormat.parse(matchInfo.BeginDate);
            long diff = dateCurrent.getTime() - dateEnd.getTime();
            day = diff / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            day = -2;
        }
        return day;
    }

    /**
     * 获取赛事数据
     */
    public void getLiveMatchData() {
        // Requests the match list for mPlayer.Id and handles the reply in the callback below.
        ActionRegistry.getLiveMatchListAction().getMessage(mContext, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                String info = (String) result;
                if (info != null) {
                    // On a normal reply, the list is cleared and the raw JSON is cached under the
                    // ResultLiveMatchs simple name before parsing. "ERR.21" only shows a toast and
                    // leaves the list and handler untouched.
                    if (!"ERR.21".equals(info)) {
                        mLiveMatchs.clear();
                        mVooCache.put(ResultLiveMatchs.class.getSimpleName(), info);
                        ResultLiveMatchs result2 = new Gson().fromJson(info, ResultLiveMatchs.class);
                        if (result2.MatchList != null) {
                            mLiveMatchs.addAll(result2.MatchList);
                            handler.sendEmptyMessage(WAHT_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(WHAT_ERROR);
                        }
                    } else {
                        ToastUtils.showToastResId(mContext, R.string.no_free_course);
                    }
                    // The pull-to-refresh spinner is stopped on every outcome of both branches.
                    CommonUtils.stopRefresh(mListView);

                } else {
                    // A null reply falls back to the last successfully cached list; with no cache,
                    // the error message is sent.
                    String s = mVooCache.getAsString(ResultLiveMatchs.class.getSimpleName());
                    if (s != null) {
                        mLiveMatchs.clear();
                        ResultLiveMatchs result3 = new Gson().fromJson(s, ResultLiveMatchs.class);
                        if (result3.MatchList != null) {
                            mLiveMatchs.addAll(result3.MatchList);
                            handler.sendEmptyMessage(WAHT_SUCCESS);

                        } else {
                            handler.sendEmptyMessage(WHAT_ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(WHAT_ERROR);
                    }
                    CommonUtils.stopRefresh(mListView);
                }
            }
        }, mPlayer.Id);
    }

    public void initData() {
        // Does nothing before onCreateView has set mListView; otherwise it starts a refresh, which
        // runs getLiveMatchData through the refresh listener.
        if (mListView != null) {
            mListView.setRefreshing(true);
        }

    }

    public void skipPage(LiveMatchBean liveMatch, ResultLiveMatchInfo matchInfo, String targetF,
                         boolean clickType) {

        // Only the "track" target is handled; any other value opens nothing.
        if ("track".equals(targetF)) {
            Intent intent = new Intent(getActivity(), MatchRoomMemberSumListA.class);

            intent.putExtra("click_type", clickType);
            int currentRound = 0;
            // This round uses the same rules as packageData, except that a match that has not
            // started gives round 1.
            if ("2".equals(matchInfo.Status)) {
                // 赛事进行中
                currentRound = Integer.parseInt(matchInfo.MatchRound);
            } else if ("0".equals(matchInfo.Status)) {
                // 赛事未开始
                currentRound = 1;
            } else {
                currentRound = (int) parseAndCompareDate(matchInfo) + 1;
            }
            intent.putExtra("currentRound", currentRound);
            // "num" is the total round count parsed from the list entry, not from the room info.
            intent.putExtra("num", Integer.parseInt(liveMatch.MatchRound));
            intent.putExtra("matchId", liveMatch.MatchId);
            intent.putExtra("matchInfo", matchInfo);
            intent.putExtra("matchName", liveMatch.MatchName);
            intent.putExtra("ShowStatus",liveMatch.ShowStatus);
            intent.putExtra("Hole_logo",liveMatch.Hole_logo);
            LiveMatchScore data = packageData(liveMatch, matchInfo);
            // The packaged scorecard data is passed under LiveMatchScore's simple class name as
            // the extra key.
            intent.putExtra(LiveMatchScore.class.getSimpleName(), data);
            startActivity(intent);

        }
    }

    // Callback through which a holder can be told that the given fragment needs its match list
    // refreshed.
    public interface LiveMatchNeedRefreshListener {
        void liveMatchNeedRefresh(VooMLiveMatchF f);
    }
}
