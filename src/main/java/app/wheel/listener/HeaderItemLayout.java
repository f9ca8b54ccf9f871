/*
 * Lays out one list row: an optional header above a required item view, or, when no header is set,
 * a divider strip above the item. setContent swaps the children and the divider, onMeasure adds
 * the header or divider height to the item height at the exact parent width, onLayout stacks the
 * children top-down and records where the item begins, and dispatchDraw paints the divider after
 * the children.
 */
package app.wheel.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class HeaderItemLayout extends ViewGroup {
	public View header;
	public View item;

	public Drawable divider;
	public int dividerHeight;

	/**
	 * Top edge of the item, set by onLayout: the header height, the divider height, or 0.
	 */
	public int offset;

	public HeaderItemLayout(Context context) {
		super(context);
	}

	public boolean hasHeader() {
		return header != null;
	}

	public void setContent(View item, View header, Drawable divider, int dividerHeight) {
		if (item == null) {
			throw new NullPointerException("List view item must not be null.");
		}
		if (this.item != item) {
			removeView(this.item);

			this.item = item;
			ViewParent parent = item.getParent();
			// Detaches the item from another parent first, because addView throws when a child
			// already has one.
			if (parent != null && parent != this && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(item);
			}
			addView(item);
		}
		if (this.header != header) {
			if (this.header != null) {
				removeView(this.header);
			}

			this.header = header;
			if (header != null) {
				addView(header);
			}
		}
		// The height is stored only when the drawable object itself changes, so the same drawable
		// with a new height keeps the old height.
		if (this.divider != divider) {
			this.divider = divider;
			this.dividerHeight = dividerHeight;

			invalidate();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn only in headerless rows whose item is not GONE, the same case in which onMeasure
		// reserved the divider height.
		if (header == null && divider != null && item.getVisibility() != View.GONE) {
			divider.draw(canvas);
		}
	}

	public View getHeader() {
		return header;
	}

	public View getItem() {
		return item;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getWidth();
		int h = getHeight();
		if (header != null) {
			int hh = header.getMeasuredHeight();
			header.layout(0, 0, w, hh);
			offset = hh;

			item.layout(0, hh, w, h);
		} else {
			if (divider != null) {
				divider.setBounds(0, 0, w, dividerHeight);
				offset = dividerHeight;

				item.layout(0, dividerHeight, w, h);
			} else {
				offset = 0;
				item.layout(0, 0, w, h);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int makeMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		if (header != null) {
			LayoutParams lp = header.getLayoutParams();
			if (lp != null && lp.height > 0) {
				header.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			} else {
				header.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}

			height += header.getMeasuredHeight();
		} else {
			if (divider != null && item.getVisibility() != View.GONE) {
				height += dividerHeight;
			}
		}

		ViewGroup.LayoutParams lp = item.getLayoutParams();
		if (item.getVisibility() == View.GONE) {
			item.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		} else {
			// Unlike the header, a fixed item height of 0 is honoured; MATCH_PARENT and
			// WRAP_CONTENT are negative and get an unconstrained measure.
			if (lp != null && lp.height >= 0) {
				item.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
				height += item.getMeasuredHeight();
			} else {
				item.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height += item.getMeasuredHeight();
			}
		}

		setMeasuredDimension(width, height);
	}
}
