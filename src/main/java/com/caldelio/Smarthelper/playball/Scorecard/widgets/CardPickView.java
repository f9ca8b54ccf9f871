/*
 * Custom view with the focus-card background that can be shown, hidden and moved horizontally.
 * Both constructors call initView, which enables onDraw and sets the background. slideTo makes the
 * view visible, then sets its X translation through ViewHelper; toY is not applied.
 */
package com.caldelio.Smarthelper.playball.Scorecard.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.R;

public class CardPickView extends View{

    public final String tag = CardPickView.class.getSimpleName();

    public Context context;
    
    public CardPickView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        this.context = context;
        
        initView();
    }
    
    public CardPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        
        initView();
        
    }

    public void hide() {
        // Switches only from VISIBLE to INVISIBLE, so a view set to GONE stays GONE.
        if(this.getVisibility() == View.VISIBLE)
            this.setVisibility(View.INVISIBLE);
    }

    public void initView(){
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
        
        setBackgroundResource(R.drawable.bg_card_focus);
    }

    public void show() {
        // Switches only from INVISIBLE to VISIBLE, so a GONE view is not shown.
        if(this.getVisibility() == View.INVISIBLE)
            this.setVisibility(View.VISIBLE);
    }

    public void slideTo(int toX,int toY) {
        show();
        // The translation is absolute, so repeated calls with the same toX leave the view in
        // place.
        ViewHelper.setTranslationX(this, toX);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
}
