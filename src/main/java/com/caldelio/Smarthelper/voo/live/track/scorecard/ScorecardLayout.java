/*
 * Builds a horizontal scorecard with a header column on the left and, to its right, a ViewPager
 * that pages between an out card and an in card. A pick view sits over the pager inside a
 * FrameLayout and marks the chosen hole. setUpData creates the card body views and the pager
 * adapter. Card clicks and page changes send a combined hole index to the ScoreCardListener and
 * move the pick view, and showPickView lets the caller pick a hole directly. Hole indexes run
 * across both cards: out-card columns come first, then in-card columns offset by the out card's
 * column count.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultScorecardClick;
import com.caldelio.Smarthelper.voo.live.track.bean.ScoreCardListener;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardScores;
import com.caldelio.common.adapters.GuidePagerAdapter;

import java.util.ArrayList;

public class ScorecardLayout extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ScoreCardListener mListener;
	/**
	 * The header and card areas split the width 10 to 102, so with a width of 1120 the header gets
	 * 1120 / 112 * 10 = 100 pixels and the card area 1020.
	 */
	private final float SCORECARDHEADERWEIGHT = 10;
	private final float SCORECARDWEIGHT = 102;
	private final float TOTALWEIGHT = SCORECARDHEADERWEIGHT + SCORECARDWEIGHT;
	/**
	 * Pages handed to the pager adapter, in the order the cards were first created, so when both
	 * are created in one call the out card is page 0.
	 */
	private ArrayList<View> mViews = new ArrayList();
	private float mWidth;
	private float mHeight;
	private Context mContext;
	private ScorecardHeaderView mHeaderView;
	private ScorecardBodyView mIn;
	private ScorecardBodyView mOut;
	private ScorecardPickView mPickView;
	private ViewPager mViewPager;
	private GuidePagerAdapter mAdapter;
	private final String TAG = ScorecardLayout.class.getSimpleName();
	private final float thinLineWidth = 2;

	/**
	 * Page last reported to the listener; it starts at 0, so only a move to another page is
	 * reported.
	 */
	private int mCurrentPager;
	/**
	 * Hole picked across both cards: values up to 8 are read as out-card columns, and larger ones
	 * as in-card columns found by subtracting the out card's column count.
	 */
	private int mIndex;

	public ScorecardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ScorecardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Of the three constructors, only this one stores a size and builds the child views.
	 */
	public ScorecardLayout(Context context, int width, int height) {
		super(context);
		this.mContext = context;
		this.mWidth = width;
		this.mHeight = height;
		mContext = context;
		setUpLayout(mContext);
	}

	/**
	 * The header and the card frame both get zero width and take their share from their weights.
	 * The pick view starts GONE and sized to the header width until showPickView resizes it to a
	 * card column.
	 */
	private void setUpLayout(Context context) {
		setOrientation(HORIZONTAL);
		// 设置headerView
		mHeaderView = new ScorecardHeaderView(context, mWidth / TOTALWEIGHT * SCORECARDHEADERWEIGHT, mHeight);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		float weights = SCORECARDHEADERWEIGHT;
		params.weight = weights;
		mHeaderView.setLayoutParams(params);
		addView(mHeaderView);

		// setupFrameLayout
		FrameLayout frameLayout = new FrameLayout(context);
		params = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		weights = SCORECARDWEIGHT;
		params.weight = weights;
		frameLayout.setLayoutParams(params);
		// 设置viewPager
		mViewPager = new ViewPager(context);
		android.widget.LinearLayout.LayoutParams pagerParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(pagerParams);
		frameLayout.addView(mViewPager);
		// 设置pickView
		mPickView = new ScorecardPickView(context, (int) Math.ceil(mWidth / TOTALWEIGHT * SCORECARDHEADERWEIGHT),
				(int) Math.ceil(mHeight));
		mPickView.setVisibility(GONE);
		pagerParams = new android.widget.LinearLayout.LayoutParams(
				(int) Math.ceil(mWidth / TOTALWEIGHT * SCORECARDHEADERWEIGHT), (int) Math.ceil(mHeight));
		mPickView.setLayoutParams(pagerParams);
		frameLayout.addView(mPickView);
		addView(frameLayout);
	}

	@Override
	public void onClick(View view) {
		ResultScorecardClick result;
		switch (view.getId()) {
		// For the in card the listener gets a combined index. With 9 out columns and in-card
		// column 2 clicked, mIndex and the reported index are 11, while the pick view moves by the
		// local column 2.
		case R.id.inBody:
			result = mIn.clickInCard();
			if (result != null) {
				if (mListener != null) {
					mIndex = mOut.getColumnSize() + result.index;
					mListener.onCardClick(mOut.getColumnSize() + result.index);
				}
				mPickView.updateValue(result.body);
				mPickView.scrollPickView(result.index);
			}
			break;
		case R.id.outBody:
			result = mOut.clickInCard();
			if (result != null) {
				if (mListener != null) {
					mIndex = result.index;
					mListener.onCardClick(result.index);
				}
				mPickView.updateValue(result.body);
				mPickView.scrollPickView(result.index);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// When the page changes, a hole is reported again: staying on mIndex's card reports
		// mIndex, and crossing to the other card reports that card's first hole. For example, with
		// mIndex 4 and page 1 selected, the listener gets the out column count and the pick view
		// shows in-card column 0. mIndex itself is left unchanged.
		if (position != mCurrentPager) {
			mCurrentPager = position;
			if (mListener != null) {
				mListener.onPagerSelected(position);
				if (mIndex <= 8) {
					if (position == 0) {
						mListener.onCardClick(mIndex);
					} else {
						mListener.onCardClick(mOut.getColumnSize());
					}
				} else {
					if (position == 0) {
						mListener.onCardClick(0);
					} else {
						mListener.onCardClick(mIndex);
					}
				}

			}
			// Makes the same choice for the pick view, turning a combined index above 8 into an
			// in-card column before reading that column's value.
			if (mIndex <= 8) {
				if (position == 0) {
					mPickView.showPickView(mIndex, mOut.getCardValue(mIndex));
				} else {
					mPickView.showPickView(0, mIn.getCardValue(0));
				}
			} else {
				if (position == 0) {
					mPickView.showPickView(0, mOut.getCardValue(0));
				} else {
					mPickView.showPickView(mIndex - mOut.getColumnSize(), mIn.getCardValue(mIndex - mOut.getColumnSize()));
				}
			}
		}
	}

	/**
	 * Each card view is created on the first call that brings scores for it and reused afterwards,
	 * so later calls just reload its data. A null scores object or a null list leaves that card
	 * untouched.
	 */
	public void setUpData(ScorecardScores outScores, ScorecardScores inScores) {
		if ((outScores != null) && (outScores.mScores != null)) {
			if (mOut == null) {
				mOut = new ScorecardBodyView(mContext, mWidth / TOTALWEIGHT * SCORECARDWEIGHT, mHeight);
				mOut.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				mOut.setId(R.id.outBody);
				mOut.setOnClickListener(this);
				mViews.add(mOut);
			}
			mOut.setUpData(outScores.mScores, outScores.mTotalPars, outScores.mTotalScores,
					outScores.mTotalStatus, true);
		}
		if ((inScores != null) && (inScores.mScores != null)) {
			if (mIn == null) {
				mIn = new ScorecardBodyView(mContext, mWidth / TOTALWEIGHT * SCORECARDWEIGHT, mHeight);
				mIn.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				mIn.setId(R.id.inBody);
				mIn.setOnClickListener(this);
				mViews.add(mIn);
			}
			mIn.setUpData(inScores.mScores, inScores.mTotalPars, inScores.mTotalScores,
					inScores.mTotalStatus, false);
		}
		// The adapter and page listener are attached only once, so repeated calls don't register
		// this class twice; later calls tell the adapter of a card added since.
		if (mAdapter == null) {
			mAdapter = new GuidePagerAdapter(mViews);
			mViewPager.setAdapter(mAdapter);
			mViewPager.addOnPageChangeListener(this);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		requestLayout();
	}

	public void setUpListener(ScoreCardListener listener) {
		this.mListener = listener;
	}

	/**
	 * index 第几个洞
	 * 
	 * @param index
	 */
	public void showPickView(int index) {
		// The pick view is resized to the target card's column body width so its steps line up
		// with the card columns. The pager is then switched to that card before the pick view is
		// placed at the local column; index 11 with 9 out columns lands on in-card column 2.
		mIndex = index;
		if (mPickView != null) {
			if (index <= 8) {
				mPickView.setLayoutParams(new FrameLayout.LayoutParams((int) mOut.getCardBodyWidth(), (int) Math.ceil(mHeight)));
				mPickView.updateWidth((int) mOut.getCardBodyWidth());
				mViewPager.setCurrentItem(0);
				mPickView.showPickView(index, mOut.getCardValue(index));
			} else {
				mPickView.setLayoutParams(new FrameLayout.LayoutParams((int) mIn.getCardBodyWidth(), (int) Math.ceil(mHeight)));
				mPickView.updateWidth((int) mIn.getCardBodyWidth());
				mViewPager.setCurrentItem(1);
				mPickView.showPickView(index - mOut.getColumnSize(), mIn.getCardValue(index - mOut.getColumnSize()));
			}
		}
	}

	/**
	 * Refreshes the values of the out and in cards.
	 * 
	 * @param left
	 *            scores of the out card
	 * @param right
	 *            scores of the in card
	 */
	public void updateCardValue(ScorecardScores left, ScorecardScores right) {
		// Refreshes only cards that already exist; unlike setUpData, it never creates a card or
		// touches the adapter.
		if (mOut != null && left != null) {
			mOut.setUpData(left.mScores, left.mTotalPars, left.mTotalScores, left.mTotalStatus, true);
		}

		if (mIn != null && right != null) {
			mIn.setUpData(right.mScores, right.mTotalPars, right.mTotalScores, right.mTotalStatus, false);
		}
	}

	public void updateWidthAndHeight(float width, float height) {
		this.mWidth = width;
		this.mHeight = height;
		// setUpLayout builds and adds a new header, pager and pick view sized to the new width and
		// height, in place of the old ones; cards already set up go on the new pager.
		removeAllViews();
		setUpLayout(mContext);
		// The new ViewPager starts without a page listener, so the listener is added again
		// together with the existing adapter. Before the first setUpData call there is no adapter,
		// and nothing is attached.
		if (mAdapter != null) {
			mViewPager.setAdapter(mAdapter);
			mViewPager.addOnPageChangeListener(this);
		}
	}
}
