/*
 * Groups five Android Paint objects for lines, the top background, text, drawables and the
 * background.
 */
package com.caldelio.helper.bean;

import android.graphics.Paint;

public class Paints {
	public Paint linePaint;
	public Paint topBgPaint;
	public Paint textPaint;
	public Paint drawablePaint;
	public Paint bgPaint;
}
