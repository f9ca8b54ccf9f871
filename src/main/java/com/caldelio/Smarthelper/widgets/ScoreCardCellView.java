/*
 * A FrameLayout cell that stores a grid position in posX and posY and holds three text views
 * supplied from outside. Its getX and getY return that stored position instead of the view's pixel
 * position. The int setX and setY overloads write that position, while the float setX and setY
 * still move the view.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import scorecard.PositionListener;

public class ScoreCardCellView extends FrameLayout implements View.OnClickListener {
    public int posX;
    public int posY;
    public TextView putView;
    public TextView scoreView;
    public TextView pleantyView;

    public ScoreCardCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering itself as click listener makes the cell clickable, so it consumes taps.
        setOnClickListener(this);

        // The cell is drawn in software rather than with hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ScoreCardCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public PositionListener getPostionListener() {
        return null;
    }

    public void setPostionListener(PositionListener listener) {

    }

    public TextView getPut() {
        return putView;
    }

    public TextView getScore() {
        return scoreView;
    }

    public TextView getPleanty() {
        return pleantyView;
    }

    public void setPleanty(TextView msg) {
        this.pleantyView = msg;
    }

    @Override
    public void onClick(View view) {

    }

    public void setX(int x) {
        posX = x;
    }

    public void setY(int y) {
        posY = y;
    }

    /**
     * Callers get the stored grid value, not a pixel position.
     */
    @Override
    public float getX() {
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

}
