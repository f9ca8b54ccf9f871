/*
 * Draws a highlighted column over one hole of the scorecard, showing that hole's name, par and
 * status in rows matching the score card's row count, and slides sideways to the picked column.
 * showPickView jumps there and makes the view visible, while scrollPickView animates the move from
 * the last recorded offset. updateValue swaps the shown scores and redraws. Both position methods
 * multiply a column index by the current width, so updateWidth has to match the card column width
 * first.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardBodyScores;
import com.caldelio.common.utils.CommonUtils;

public class ScorecardPickView extends View {

	private int mSize;
	private final float MARGINTOP = 10;
	private Paint mPaint;
	private float mTextHeight;
	private Interpolator mInterpolator;
	private ScorecardBodyScores mValue;
	private int mWidth;
	private int mHeight;
	private Context mContext;
	/**
	 * Row index that is left blank when drawing.
	 */
	private int unDrawId = 2;

	public ScorecardPickView(Context context, int width, int height) {
		super(context);
		this.mWidth = width;
		this.mHeight = height;
		initBaseData(context);
	}

	/**
	 * Centers the text horizontally within mWidth and vertically within its row. With a height of
	 * 410 and 4 rows, each row is 100 high, so row 1 with 20-pixel-tall text draws its baseline at
	 * 100 + 50 + 10 + 10 = 170.
	 */
	private void drawText(String text, Canvas canvas, int row) {
		Rect textBounds = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
		canvas.drawText(text, (mWidth - textWidth) * 0.5F, row * mTextHeight + mTextHeight * 0.5F + textHeight * 0.5F
				+ MARGINTOP, mPaint);
	}

	/**
	 * Row 0 shows the hole name, row 1 the par and row 3 the hole status. Row unDrawId is skipped,
	 * and any further rows draw an empty string.
	 */
	public void doDraw(Canvas canvas) {
		for (int i = 0; i < mSize; ++i) {
			if (i == unDrawId)
				continue;
			String text = "";
			if (i == 0)
				text = mValue.holeName;
			else {
				if (i == 1)
					text = text + mValue.par;
				else if (i == 2)
					text = "";
				else if (i == 3)
					text = mValue.holeStatus;
			}
			drawText(text, canvas, i);
		}
	}

	public void initBaseData(Context context) {
		mContext = context;
		setWillNotDraw(false);
		mInterpolator = new AccelerateInterpolator();
		mPaint = new Paint() {
			{
				setColor(Color.WHITE);
				setAntiAlias(true);
				setTextSize((int) CommonUtils.scaleByDensity(23.0, context));
			}
		};
		String[] strArrays = context.getResources().getStringArray(R.array.score_card);
		mSize = strArrays.length;
		// Row height uses mHeight, which only the sized constructor sets before this runs.
		mTextHeight = (mHeight - MARGINTOP) / mSize;
		setBackgroundResource(R.drawable.ic_score_card_pick_view);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mValue != null) {
			doDraw(canvas);
		}
	}

	private float mLastPosX;

	/**
	 * index who is picked
	 * 
	 * @param index
	 */
	public void scrollPickView(float index) {
		// Animates translationX over 300 ms from the last recorded offset. With a width of 90,
		// picking index 3 moves the view to 270; picking the current position again starts no
		// animation.
		float objectAnime = index * mWidth;
		if (objectAnime != mLastPosX) {
			AnimatorSet set = new AnimatorSet();
			set.setInterpolator(mInterpolator);
			set.playTogether(ObjectAnimator.ofFloat(this, "translationX", new float[] { mLastPosX, objectAnime }));
			set.setDuration(300).start();
			mLastPosX = objectAnime;
		}
	}

	/**
	 * 
	 * @param index
	 *            当前页中第几个洞，0开始
	 * @param value
	 *            该洞的成绩
	 */
	public void showPickView(float index, ScorecardBodyScores value) {
		// Places the view at once, without animation, and records the offset so that a later
		// scrollPickView starts from here.
		float objectAnimeLeft = index * mWidth;
		if (getVisibility() == View.GONE) {
			setVisibility(VISIBLE);
		}
		ViewHelper.setTranslationX(this, objectAnimeLeft);
		mLastPosX = objectAnimeLeft;
		updateValue(value);
	}

	public void updateValue(ScorecardBodyScores value) {
		this.mValue = value;
		invalidate();
	}

	public void updateWidth(int width) {
		this.mWidth = width;
	}

	public ScorecardPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBaseData(context);
	}

	public ScorecardPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBaseData(context);
	}

	private final float thinLineWidth = 2;
	private final float fatLineWidth = 3;

}
