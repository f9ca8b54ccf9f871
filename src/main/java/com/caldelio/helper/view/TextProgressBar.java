/*
 * Wraps a progress bar, a label and five text marks in a frame layout inflated from a layout
 * resource, with ButterKnife filling the fields. setMax and setProgress pass their values to the
 * bar, and setProgress also colors the marks the progress has reached, but only at the exact
 * values 5, 25, 50, 75 and 100.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;

public class TextProgressBar extends FrameLayout {
    public View root;

    @BindView(R.id.tv_progress)
    TextView tv_progress;
    @BindView(R.id.prgressbar)
    ProgressBar prgressbar;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as parent attaches the layout to this view and returns this view, so
        // ButterKnife.bind finds every id inside it.
        root = inflate(context, R.layout.layout_text_progressbar, this);
        ButterKnife.bind(root);
    }

    public void setMax(int max) {
        prgressbar.setMax(max);
    }

    public void setProgress(int progress) {
        prgressbar.setProgress(progress);
        // Only exact values change colors, so a progress of 30 leaves the marks as they are; no
        // branch sets a mark back to its earlier color.
        if (progress == 5) {
            tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        } else if (progress == 25) {
            tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        } else if (progress == 50) {
            tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv3.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        } else if (progress == 75) {
            tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv3.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv4.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        } else if (progress == 100) {
            tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv3.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv4.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            tv5.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
        }
    }


    /**
     * The label is made visible on each call, so it can be hidden in the layout until the first
     * text arrives.
     */
    public void setText(String text) {
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText(text);
    }
}
