/*
 * Declares the drawing operations that the scorecard header and body drawers implement. In both
 * interfaces, initPaints prepares the Paints before any draw call. Only the body variant takes
 * colours and line widths per call, while the header variant keeps them fixed in its Paints.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 这里以接口的形式规定 每个自定义绘制View所必须的基本方法
 */
public interface ScorecardDrawI {
    public interface ScoreCardHeaderDraw {
        void initPaints(Context context);
        void drawTexts(Canvas canvas, String text, float endX, float endY);
        void drawLine(Canvas canvas, float beginX, float beginY, float stopX, float stopY);
        /**
         * Implementations take the four edges in the order right, top, left, bottom, although the
         * parameter names suggest end and begin points.
         */
        void drawBackGround(Canvas canvas, float endX, float endY, float beginX, float beginY);
    }
    public interface ScoreCardBodyDraw {
        void initPaints(Context context);// 初始化一些画笔等工具 官方建议不在onDraw()初始化
        void drawTexts(Canvas canvas, String text, float endX, float endY,int color);
        void drawLine(Canvas canvas, float beginX, float beginY, float stopX, float stopY , float lineWidth , int color);
        void drawBackGround(Canvas canvas, float endX, float endY, float beginX, float beginY, int color);
    }
}
