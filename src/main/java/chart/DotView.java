/*
 * An ImageView that paints a small filled dot at its center over its normal image. Setters switch
 * the dot between two color resources and trigger a redraw.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;

public class DotView extends ImageView{

    public Paint paint;

    /**
     * Until a setter runs, the dot uses Paint's default color.
     */
    public DotView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setActiveColor() {
        paint.setColor(getResources().getColor(R.color.slot_selector_active));
        invalidate();
    }

    public void setInactiveColor() {
        paint.setColor(getResources().getColor(R.color.slot_selector_inactive));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius 5, centered on half the view's width and height.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, 5, paint);
    }
}
