/*
 * Builds one Paints bundle in the constructor and hands back that same instance from each
 * getPaints call, so a caller's changes persist for later callers. It sets only the background,
 * text and line paints. The text paint centres text on its x coordinate. The line paint draws
 * black strokes two units wide. The background paint fills and strokes shapes with its colour left
 * unset.
 */
package com.caldelio.helper.play.card.abs;

import android.graphics.Color;
import android.graphics.Paint;

import com.caldelio.helper.bean.Paints;

/**
 *
 * 描述：简单画笔
 */
public class SimplePaintImpl implements IPaints {

    private Paints paints;

    public SimplePaintImpl() {
        paints = new Paints();
        // 填充区域：背景
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 文本（填充区域）
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 线条
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2f);

        paints.bgPaint = bgPaint;
        paints.linePaint = linePaint;
        paints.textPaint = textPaint;
    }

    @Override
    public Paints getPaints() {
        return paints;
    }
}
