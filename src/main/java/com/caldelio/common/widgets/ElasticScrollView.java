/*
 * ScrollView that lets the user drag its single child past the top or bottom edge at half the
 * finger's speed, then animates the child back on release. originalRect saves the child's layout
 * when the drag begins and also serves as the pulled flag. touchEnabled blocks dragging while the
 * return animation runs.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {

	public View contentView;
	public Rect originalRect = new Rect();
	public float lastY;
	public boolean touchEnabled = true;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 重写onFinishInflate()，获取ScrollView唯一子View的引用 */
	@Override
	public void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	/** 触发用户按下动作之后 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.onTouchEvent(event);
		}
		handleTouch(event);
		return super.onTouchEvent(event);
	}

	/** 根据滚动状态判断什么时候开始执行动画 */
	public void handleTouch(MotionEvent event) {
		if (touchEnabled == false) {
			return;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A lastY of 0 means no earlier point in this gesture, so the first move gives a delta
			// of 0.
			float _lastY = lastY == 0 ? event.getY() : lastY;
			float nowY = event.getY();
			int deltaY = (int) (_lastY - nowY);
			lastY = nowY;

			if (isAtEdge()) { // 判断是否到达顶部或底部边缘
				if (originalRect.isEmpty()) {
					originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
							contentView.getBottom());
				}
				// Moving the finger down 40 pixels gives deltaY -40, which moves the child down
				// 20.
				contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY / 2, contentView.getRight(),
						contentView.getBottom() - deltaY / 2);
			} else {
				super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			lastY = 0;
			if (isPulled()) {
				animateBack();
			}
			super.onTouchEvent(event);
			break;
		}
	}

	/** 判断是否到达顶部或底部边缘 */
	public boolean isAtEdge() {
		// The scroll range is the child's height minus the view's height. A child shorter than the
		// view can't scroll, so y stays 0 and every move counts as being at an edge.
		int height = contentView.getMeasuredHeight() - getHeight();
		int y = getScrollY();

		return y == 0 || y == height;
	}

	/** 判断是否被拖开 */
	public boolean isPulled() {
		return !originalRect.isEmpty();
	}

	/** 弹回动画 */
	public void animateBack() {
		// This is the offset from the current position back to the saved one: a child dragged from
		// top 0 down to 60 gives -60, an animated 60-pixel move upward.
		final int top = originalRect.top - contentView.getTop();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, top);
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				touchEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				contentView.clearAnimation();
				contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
				originalRect.setEmpty();
				touchEnabled = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		contentView.startAnimation(translateAnimation);
	}

}
