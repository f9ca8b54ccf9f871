/*
 * Builds one Paints bundle in the constructor and returns that same instance from each getPaints
 * call. It fills five paints: a white fill-and-stroke background, a top-area fill paint with its
 * colour left unset, a black centred text paint, a black two-unit line paint, and a drawable paint
 * with bitmap filtering. Because the instance is shared, colour or width changes by one caller
 * carry over to every later drawing with it.
 */
package com.caldelio.helper.play.card.abs;

import android.graphics.Color;
import android.graphics.Paint;

import com.caldelio.helper.bean.Paints;

public class TablePaintImpl implements IPaints {

    Paints mPaints;

    public TablePaintImpl() {
        mPaints = new Paints();
        // 填充区域：背景
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(Color.WHITE);

        // 填充区域：顶部区域
        Paint topBgPaint = new Paint();
        topBgPaint.setAntiAlias(true);
        topBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 文本（填充区域）
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        // 线条
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2f);

        // 填充区域：drawable对应的画笔
        Paint drawablePaint = new Paint();
        drawablePaint.setFilterBitmap(true);

        mPaints.bgPaint = bgPaint;
        mPaints.linePaint = linePaint;
        mPaints.drawablePaint = drawablePaint;
        mPaints.textPaint = textPaint;
        mPaints.topBgPaint = topBgPaint;

    }

    @Override
    public Paints getPaints() {
        return mPaints;
    }
}
