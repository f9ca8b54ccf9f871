/*
 * Renders the header column beside the scorecard body: a grey strip at the top, then one labelled
 * row per score_type entry, separated by horizontal lines. The row height is calculated once in
 * initBaseData from the height that the sizing constructor stores, so it does not follow later
 * size changes. All drawing goes through a ScorecardHeaderDrawer, whose Paints hold the fixed
 * colours.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.Logger;

import app.util.DisplayUtils;

public class ScorecardHeaderView extends View {
	/** 头部高度 **/
	private float mHeight;
	private ScorecardDrawI.ScoreCardHeaderDraw mDrawer;
	private String[] headerTexts;
	private float mCellHeight;
	private float mWidth;
	private float GRAYVIEWH = 10;
	private final String TAG = ScorecardHeaderView.class.getSimpleName();

	private float mScale;// 手机的像素密度

	public ScorecardHeaderView(Context context, float width, float height) {
		super(context);
		mWidth = width;
		mHeight = height;

		initBaseData(context);
	}

	public ScorecardHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBaseData(context);
	}

	public ScorecardHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBaseData(context);
	}

	public void initBaseData(Context context) {
		setWillNotDraw(false);
		mDrawer = new ScorecardHeaderDrawer();
		mDrawer.initPaints(context);
		mScale = DisplayUtils.getDensityDpi(context);
		headerTexts = context.getResources().getStringArray(R.array.score_type);
		// mHeight must be set before this point. Only the width and height constructor sets it
		// first, and with the attribute constructors it is still zero here. With a height of 410
		// and four labels, each cell is (410 - 10) / 4 = 100.
		mCellHeight = (mHeight - GRAYVIEWH) / headerTexts.length;
		setBackgroundColor(Color.WHITE);
	}

	public void doDraw(Canvas canvas) {
		Logger.error(TAG, "onDraw()-->width-->" + mWidth);
		Logger.error(TAG, "onDraw()-->height-->" + mHeight);
		Logger.error(TAG, "onDraw()-->mCellHeight-->" + mCellHeight);
		// Fills the grey strip from y 0 to GRAYVIEWH across the full width.
		mDrawer.drawBackGround(canvas, mWidth, 0, 0, GRAYVIEWH);

		for (int i = 0; i < headerTexts.length; i++) {
			// Each line marks the bottom of a row, offset below the grey strip.
			mDrawer.drawLine(canvas, 0, (i + 1) * mCellHeight + GRAYVIEWH, mWidth,
					(i + 1) * mCellHeight + GRAYVIEWH);
		}

		for (int i = 0; i < headerTexts.length; i++) {
			// Each label is centred horizontally in the view and vertically in its row. Row 0 with
			// a cell height of 100 is centred at y 60.
			mDrawer.drawTexts(canvas, headerTexts[i], mWidth * 0.5f, (i + 0.5f) * mCellHeight + GRAYVIEWH);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		doDraw(canvas);

	}
}
