/*
 * Groups the shared Presenter and View contracts for the hole screens, which HoleContract and
 * HoleRecordContract extend. The view reports the current hole, the current hole's score, the
 * quick hole picker and finish alerts, and it is also the place where error and failure codes
 * arrive. The presenter moves between holes, handles the quick picker, back navigation and
 * intents, and detaches.
 */
package com.caldelio.helper.play.record.abs;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;

import app.util.ParamsInitializer;
import app.util.ContextErrorCallback;

/**
 *
 * 描述：球洞页面基础契约
 */
public interface BaseHoleContract {

    /**
     * Redeclares initParams from ParamsInitializer so it is part of this contract's presenter.
     */
    interface Presenter extends ParamsInitializer {

    	/**
    	 * 加载当前洞轨迹
    	 * @param pageindex
    	 */
    	public void doLoadCurrentHoleTrack(int pageindex);

    	/**
    	 * 设置当前洞
    	 * @param index
    	 */
    	public void setCurrentHole(int index);

        /**
         * 下一洞
         */
        public void doNextHole();

        /**
         * 上一洞
         */
        public void doLastHole();

        public void doBack();

        public void doQuickClick(int holeIndex);

        /**
         * 处理跳转
         */
        public void doIntent();

        /**
         * 解除绑定
         */
        public void doDettach();

        @Override
        public void initParams();

    }


    /**
     * Receives error and failure codes through the ContextErrorCallback methods it redeclares
     * here.
     */
    interface View extends ContextErrorCallback {

        @Override
        public Context getContext();

        /**
         * 快速选洞
         * @param frontAdapter 前九洞
         * @param behindAdapter 后九洞，没有时为null
         * @param FrontName 前场名称
         * @param BehindName 后场名称，没有时为null
         */
        public void onHoleView(HoleScoreAdapter frontAdapter, HoleScoreAdapter behindAdapter, String FrontName, String BehindName);


        public void onCloseQuick();

        /**
         * 显示当前洞信息
         *
         * @param hole
         */
        public void onSetHoleInf(Hole hole);

        public void onHoleScore(int score);

        @Override
        void onError(int code);

        @Override
        void onFail(int code);

        void onFinishAlert(String message);

        void onFinishAlertFail();

    }


}
