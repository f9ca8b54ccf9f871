/*
 * Extends the base hole contract for the score-entry page. The view shows record tabs, table cells
 * of the score card, and wheel pickers. It can also report whether a given index is checked. The
 * presenter adds quick hole loading, score entry for a player and player selection. Record data
 * uses the type T, except onSelectedRecord, which always takes a ResultGroupScore.
 */
package com.caldelio.helper.play.record.abs;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.TableCellBean;

import java.util.List;

import app.track.view.MarkAdapter;

/**
 * 计分输入页
 */
public interface HoleRecordContract {

    interface View<T> extends BaseHoleContract.View {
        @Override
        public Context getContext();

        public boolean isChecked(int index);

        public void onTabSelectView(int sortIndex);

        public void onCardItemView(TableCellBean cellBean, int index);

        public void onCardView(List<TableCellBean> tableCellBeen);

        public void onRecordTabView(T recordtabData, int sortIndex);

        public void onRecordTabViewTitle(T recordtabData);

        /**
         * Wheel adapters arrive as varargs, so any number of them can be passed with one
         * MarkAdapter.
         */
        public void onWheelView(MarkAdapter markAdapter,
                                StringWheelAdapter... wheelData);

        public void onSelectedRecord(ResultGroupScore recordtabData, int sortIndex);

        public void onShowWheel(int index, int position, int id, int playerid);

        @Override
        public void onSetHoleInf(Hole hole);

        @Override
        void onError(int code);

        @Override
        void onFail(int code);
    }


    interface Presenter extends BaseHoleContract.Presenter {

        /**
         * 快速加载Hole
         */
        public void loadQuickHole();

        public void doScore(int SerialId, int playerId, int pos, int keepRun);

        public void doSelectedPlayer(int playerId);

        @Override
        public void initParams();
    }

}
