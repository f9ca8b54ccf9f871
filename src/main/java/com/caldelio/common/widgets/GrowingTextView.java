package com.caldelio.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

/**
 * Counts up from a start value to a target, as a whole number or a one-decimal float, with an
 * optional % suffix.
 */
public class GrowingTextView extends TextView {

	/**
	 * State value: end of animation
	 */
	private static final int STATE_END = 0;

	/**
	 * State value: animation is running
	 */
	private static final int STATE_RUN = 1;

	/**
	 * integer limit and number of digits
	 */
	public static final int[] LIMITS = new int[] { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999,
			Integer.MAX_VALUE };

	/**
	 * the target value of the animation
	 */
	public float endValue;

	/**
	 * the start value of the animation
	 */
	public float startValue;

	/**
	 * Set only in onFinishInflate, so float animation needs the view to come from a layout.
	 */
	public DecimalFormat formatter;

	/**
	 * Should we show a percent character?
	 */
	public boolean showPercent = false;

	/**
	 * the current animation state
	 */
	public int state = STATE_END;

	/**
	 * The animation duration in ms
	 */
	public long duration = 1500;

	// 1 = int animation, otherwise float animation
	public int mode = 2;

	public GrowingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public GrowingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// One decimal place and at least one integer digit; e.g. 3.14159 shows "3.1" and 12 shows
		// "12.0".
		formatter = new DecimalFormat("##0.0");
	}

	/**
	 * Sets if we should show a percent character
	 * 
	 * @param showPercent Shows a % character if true
	 */
	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
	}

	/**
	 * Set the target value of the animation
	 * 
	 * @param target
	 * @return this instance
	 */
	public GrowingTextView setTargetFloat(float target) {
		this.endValue = target;
		mode = 2;
		// Targets above 1000 start just below the end rather than at 0; e.g. 123456 has 6 digits,
		// so it starts at 123456 - 10^4 = 113456.
		if (target > 1000) {
			// The cast truncates the target for digit counting only; the start value keeps its
			// fraction.
			this.startValue = target - (float) Math.pow(10, digitCount((int) target) - 2);
		} else {
			this.startValue = 0;
		}
		return this;
	}

	/**
	 * Set the target value of the animation
	 * 
	 * @param target
	 * @return this instance
	 */
	public GrowingTextView setTargetInt(int target) {
		this.endValue = target;
		mode = 1;
		if (target > 1000) {
			this.startValue = target - (float) Math.pow(10, digitCount(target) - 2);
		} else {
			this.startValue = 0;
		}
		return this;
	}

	/**
	 * Set the animation duration
	 * 
	 * @param duration the duration in ms
	 * @return this instance
	 */
	public GrowingTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	// the end callback is not used
	@SuppressLint("NewApi")
	public void setOnEnd(OnEndListener onEndListener) {
	}

	@SuppressLint("NewApi")
	public void start() {
		// A call while running is ignored; targets set meanwhile apply only from the next start.
		if (!isAnimating()) {
			state = STATE_RUN;

			if (mode == 1) {
				animateInt();
			} else {
				animateFloat();
			}
		}

	}

	/**
	 * Are we currently animating?
	 * 
	 * @return true if animation is running
	 */
	public boolean isAnimating() {
		return state == STATE_RUN;
	}

	@SuppressLint("NewApi")
	public final void animateFloat() {
		ValueAnimator anim = ValueAnimator.ofFloat(startValue, endValue);
		anim.setDuration(duration);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value is formatted by way of its string form, parsed back to a
				// float.
				String val = formatter.format(Float.parseFloat(animation.getAnimatedValue().toString()));
				if (showPercent) {
					val += "%";
				}
				setText(val);
				float fraction = animation.getAnimatedFraction();
				// State returns to end on the last frame, which allows start() to run again.
				if (fraction >= 1.0f) {
					state = STATE_END;
				}
			}
		});

		anim.start();
	}

	@SuppressLint("NewApi")
	public final void animateInt() {
		// Integer mode truncates both start and end toward zero.
		ValueAnimator anim = ValueAnimator.ofInt((int) startValue, (int) endValue);
		anim.setDuration(duration);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				String val = animation.getAnimatedValue().toString();
				if (showPercent) {
					val += "%";
				}
				setText(val);
				float fraction = animation.getAnimatedFraction();
				if (fraction >= 1.0f) {
					state = STATE_END;
				}
			}
		});

		anim.start();
	}

	/**
	 * calculates the number of digits of the given integer
	 * 
	 * @param number
	 * @return number of digits
	 */
	public static int digitCount(int number) {
		int digits = 0;
		// Counts how many limits the number exceeds; e.g. 1234 passes 9, 99 and 999, giving 4
		// digits. Zero and negatives give 1, and the last limit, Integer.MAX_VALUE, stops the loop
		// at 10.
		while (number > LIMITS[digits]) {
			++digits;
		}

		return digits + 1;
	}

	public interface OnEndListener {
	}
}
