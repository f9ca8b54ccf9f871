/*
 * A collapsible date picker built from a header row and a month calendar. Tapping the header flips
 * the expanded flag and slides the calendar in or out. Picking a day writes it into the header
 * text, collapses the calendar and passes the pick to the listener. The slide animates a negative
 * top padding on the calendar between zero and listHeight, so the calendar is pushed up out of
 * view rather than resized. onSizeChanged learns listHeight from the calendar's measured height;
 * until then it is -1, so expanding before the first layout animates only by one pixel.
 */
package com.caldelio.helper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.caldelio.Smarthelper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectDateView extends RelativeLayout{
    public MaterialCalendarView calendarView;
    public TextView dateText;
    public ImageView arrow;
    public RelativeLayout header;
    /**
     * Tracks the direction of the last slide; the header toggle reads it, and a day pick resets it
     * to false so the next header tap expands.
     */
    public boolean expanded;
    /**
     * -1 means the calendar has not been measured yet; onSizeChanged replaces it once the measured
     * height is larger.
     */
    public int listHeight = -1;
    /**
     * Length in milliseconds of both the expand and the collapse slide.
     */
    public int animDuration = 300;
    public SimpleDateFormat dateFormat;
    public OnDateChangedListener dateChangedListener;

    public interface OnDateChangedListener {
        /**
         * The widget, day and selected flag are passed through unchanged from the calendar
         * library's callback.
         */
        void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    public SelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_date, this, true);
        header = findViewById(R.id.header);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    expanded = false;
                    collapse();
                } else {
                    expanded = true;
                    expand();
                }
            }
        });

        dateText = findViewById(R.id.date);
        arrow = findViewById(R.id.arrow);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendar);
        // Header text shows a two-digit month and day around the Chinese month and day characters,
        // so the fifth day of March appears as 03月05日.
        dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                dateText.setText(dateFormat.format(date.getDate()));
                // Collapses whether or not the calendar was open; clearing the flag first keeps
                // the header toggle in step.
                expanded = false;
                collapse();
                if (dateChangedListener != null) {
                    dateChangedListener.onDateChanged(widget, date, selected);
                }
            }
        });
    }

    /**
     * Returns the header's display text, not a date object; before any pick it is whatever text
     * the layout set.
     */
    public String getDate() {
        return dateText.getText().toString();
    }

    public CalendarDay getSelectedDate() {
        return calendarView.getSelectedDate();
    }

    public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * Despite the name, this only adds the given decorator to the calendar; no long-click handling
     * is wired here.
     */
    public void setOnDateLongClickListener(DayViewDecorator listener) {
        calendarView.addDecorator(listener);
    }

    /**
     * An overload taking a resource id, separate from View.setBackground(Drawable); it colours
     * only the header row, not the whole view.
     */
    public void setBackground(int resId) {
        header.setBackgroundResource(resId);
    }

    /**
     * The decorator matches every day, so the drawable becomes the selection shape for all days;
     * each call adds one more decorator.
     */
    public void setSelectionDrawable(@DrawableRes final int drawableResourceId) {
        // material-calendarview sets the selection drawable per day through a decorator.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return true;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setSelectionDrawable(getResources().getDrawable(drawableResourceId));
            }
        });
    }

    public void setCurrentDate(Date date) {
        calendarView.setCurrentDate(date);
    }

    public void setSelectedDate(Date date) {
        calendarView.setSelectedDate(date);
    }

    public void setDateTextAppearance(int res) {
        calendarView.setDateTextAppearance(res);
    }

    public void setDateTextGravity(int res) {
        // The library draws each day label centred in its cell; no other gravity is offered.
    }

    /**
     * Padding runs from 0 to -listHeight, shifting the calendar up by its full height; the arrow
     * snaps back to 0 degrees at once while the slide runs.
     */
    public final void collapse() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, listHeight);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calendarView.setPadding(0, -(int) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.start();
        arrow.setRotation(0);
    }

    /**
     * The reverse of collapse: padding returns from -listHeight to 0 and the arrow turns to 90
     * degrees.
     */
    public final void expand() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(listHeight, 0);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calendarView.setPadding(0, -(int) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.start();
        arrow.setRotation(90);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // listHeight only grows, so a smaller re-measure neither shrinks it nor triggers the
        // hide-and-reposition below again.
        if (listHeight < calendarView.getMeasuredHeight()) {
            listHeight = calendarView.getMeasuredHeight();
            // Hiding the calendar, then after 100 ms applying the full negative padding before
            // showing it, makes it reappear already in the collapsed position.
            calendarView.setVisibility(GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    calendarView.setPadding(0, -listHeight, 0, 0);
                    calendarView.setVisibility(VISIBLE);
                }
            }, 100);
        }
    }
}
