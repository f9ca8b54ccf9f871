/*
 * Draws its own text in place of TextView's default rendering, walking the lines of getLayout(). A
 * line that wrapped and is not the last is drawn one character at a time, with extra spacing so it
 * spans the measured width. Lines that end in a newline, and the final line, are drawn as they
 * are. onDraw sets lineY and measuredWidth before each line and drawJustifiedLine reads both, so
 * drawJustifiedLine only works when called from onDraw.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.other;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

	public int lineY = 0;
	public int measuredWidth;

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public final void drawJustifiedLine(Canvas canvas,
			int startPosition_justifiedLine, String justifiedLine,
			float lineWidth) {
		float xPisition = 0;

		// A line starting with two spaces keeps them as a fixed indent, drawn once and removed
		// from the spread text.
		if (startsWithIndent(startPosition_justifiedLine, justifiedLine)) {
			canvas.drawText("  ", xPisition, lineY, getPaint());
			float xOffset = Layout.getDesiredWidth("  ", getPaint());

			xPisition += xOffset;

			justifiedLine = justifiedLine.substring("  ".length());
		}

		// The extra gap per character, minus one pixel: a width of 300, a line of 260 and 20
		// characters give 40 / 20 - 1 = 1.
		float wordSpace = (measuredWidth - lineWidth) / justifiedLine.length()
				- 1;

		for (int i = 0; i < justifiedLine.length(); i++) {
			String currentChar = String.valueOf(justifiedLine.charAt(i));
			float desiredWidth = Layout.getDesiredWidth(currentChar, getPaint());
			canvas.drawText(currentChar, xPisition, lineY, getPaint());
			xPisition += desiredWidth + wordSpace;
		}
	}

	public final boolean startsWithIndent(int startPosition_justifiedLine,
			String justifiedLine) {
		// Needs at least four characters ("  x" is three), so stripping the indent still leaves
		// two or more to spread.
		return justifiedLine.length() > "  x".length()
				&& justifiedLine.charAt(0) == ' '
				&& justifiedLine.charAt(1) == ' ';
	}

	public final boolean isWrappedLine(String justifiedLine) {

		// An empty line counts as not wrapped, so drawJustifiedLine never receives one.
		if (justifiedLine.length() == 0) {
			return false;
		}

		char lastChar = justifiedLine.charAt(justifiedLine.length() - 1);
		return lastChar != '\n';
	}

	@Override
	public void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		measuredWidth = getMeasuredWidth();
		// The cast requires getText() to be a String; Spanned text would throw ClassCastException.
		String text = (String) getText();

		lineY = 0;
		// The first baseline sits at 1.5 times the text size, e.g. 30 px for size 20. Each later
		// line moves down by getLineHeight().
		lineY += getTextSize() * 1.5;

		Layout layout = getLayout();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int startPosition = layout.getLineStart(i);
			int endPosition = layout.getLineEnd(i);
			String justifiedLine = text
					.substring(startPosition, endPosition);
			float lineWidth = Layout.getDesiredWidth(text, startPosition,
					endPosition, getPaint());
			if (isWrappedLine(justifiedLine)
					&& i < layout.getLineCount() - 1) {
				drawJustifiedLine(canvas, startPosition, justifiedLine,
						lineWidth);
			} else {
				canvas.drawText(justifiedLine, 0, lineY, paint);
			}
			lineY += getLineHeight();
		}

	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}


}
