/*
 * Declares the two sides of the live scorecard screen. The View receives the data: track lists,
 * title, players, the three scorecard table rows, round details, banner and share content, plus
 * error and failure codes. The Presenter is driven by the view to read its start parameters, fetch
 * scores and share data, and expose the fairway list.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;

import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultLiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.TableCell;

import java.util.List;

import app.util.ContextErrorCallback;
import app.util.ParamsInitializer;

public interface LiveTrackContract {

    interface View extends ContextErrorCallback {
        @Override
        void onError(int errorCode);

        @Override
        void onFail(int code);

        @Override
        Context getContext();

        void onShareView(String title, String content, String url, String iconUrl);

        void onTrackView(List<LiveScore> list);

        void onTrackView2(List<LiveScore> list);

        void onTitleView(String s);

        void onUserView(String... userInfo);

        /**
         * The three lists are parallel rows of one table, so cell n of each list belongs to the
         * same column.
         */
        void onTableView(List<TableCell> holeList, List<TableCell> parList, List<TableCell> scoreList);

        void onRoundView(ResultLiveScore matchScore);

        void onBannerView(String url);

        void onGetRound(int round);
    }

    interface Presenter extends ParamsInitializer {
        @Override
        void initParams();

        void doGetShare();

        void doGetScore();

        List<LiveFairway> getFairwayList();
    }
}
