/*
 * A collapsible time-slot picker whose header slides a radio group of time buttons in or out,
 * using the same negative-top-padding technique as the date picker, with collapsedHeight learned
 * in onSizeChanged. setData sorts the slot strings into morning and afternoon grids inside a
 * container inflated once in the constructor, then adds that container to the radio group. A
 * second setData call would add the same container to a parent again, so it is meant to run once.
 * A check change updates the header text and calls onTimeChanged, while any slot click collapses
 * the panel and calls onTimeSelected. refreshForDate disables slots that are no longer bookable
 * for a given day.
 */
package com.caldelio.helper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectTimeView extends RelativeLayout{
    public TextView timeText;
    public ImageView arrow;
    public XRadioGroup radioGroup;
    public FixGridLayout morningGrid, afternoonGrid;
    public View container;
    public boolean expanded;
    /**
     * Stays 0 until onSizeChanged measures the radio group; until then, expand and collapse
     * animate nothing.
     */
    public int collapsedHeight = 0;
    public int animDuration = 300;
    public OnTimeChangedListener timeChangedListener;

    public interface OnTimeChangedListener {
        void onTimeSelected();
        /**
         * Receives the checked button's text, such as "09:30", or "" when refreshForDate clears a
         * blocked selection.
         */
        void onTimeChanged(String hourOfDay);
    }

    public SelectTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_time, this, true);
        RelativeLayout header = findViewById(R.id.header);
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
        timeText = findViewById(R.id.time);
        arrow = findViewById(R.id.arrow);
        radioGroup = (XRadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId) {
                // The lookup searches this whole view tree, including the grids inside the
                // container; when no view has the id, the header and listener are left untouched.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (null != radioButton) {
                    timeText.setText(radioButton.getText().toString());
                    if (timeChangedListener != null) {
                        timeChangedListener.onTimeChanged(radioButton.getText().toString());
                    }
                }
            }
        });

        // The radio group is passed only to supply layout params (attachToRoot is false); the
        // container is attached at the end of setData.
        container = LayoutInflater.from(getContext()).inflate(R.layout.item_timegrid, radioGroup, false);
        morningGrid = (FixGridLayout) container.findViewById(R.id.fixGridLayout_morning);
        afternoonGrid = (FixGridLayout) container.findViewById(R.id.fixGridLayout_afternoon);
    }

    public String getTime() {
        return timeText.getText().toString();
    }

    /**
     * Returns true when the slot must be blocked. It compares against now, or, at 21:00 or later,
     * against 09:00 the next day. At 22:15 a next-day 08:30 slot returns true and 09:30 returns
     * false; at 14:00 a same-day 14:00 slot returns true because of the <= test.
     */
    public final boolean isSelectable(long time, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (currHour >= 21) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY,9);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return time <= calendar.getTimeInMillis();
        }
        return time <= currentTime;
    }

    /**
     * Walks the view tree depth-first from v. Each RadioButton's text is appended to date and
     * parsed with format, so date must supply the yyyyMMdd part and the button text the HH:mm part
     * of refreshForDate's pattern.
     */
    public final void updateButtonStates(View v, String date, SimpleDateFormat format, long currentTime) {

        if (v instanceof RadioButton) {
            RadioButton btn = (RadioButton) v;
            String time = btn.getText().toString();
            try {
                if (isSelectable(format.parse(date+time).getTime(), currentTime)) {
                    // If the checked slot becomes blocked, the selection is cleared, the header
                    // shows the no-selection string, and the listener is told "".
                    if (btn.isChecked()) {
                        radioGroup.clearCheck();
                        timeText.setText(getResources().getString(R.string.btn_no_select));
                        if (timeChangedListener != null) {
                            timeChangedListener.onTimeChanged("");
                        }
                    }
                    btn.setEnabled(false);
                } else {
                    btn.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        else if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                updateButtonStates(parent.getChildAt(i), date, format, currentTime);
            }
        }
    }

    /**
     * Padding runs from 0 to -collapsedHeight, hiding the radio group above its top edge.
     */
    public final void collapse() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, collapsedHeight);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radioGroup.setPadding(0, -(int) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.start();
        arrow.setRotation(0);
    }

    public final void expand() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, 0);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radioGroup.setPadding(0, -(int) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.start();
        arrow.setRotation(90);
    }

    public void refreshForDate(String date) {
        long currentTime = System.currentTimeMillis();
        // The pattern is parsed in the device's default time zone, and the result is compared
        // against System.currentTimeMillis.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH:mm");
        updateButtonStates(radioGroup, date, format, currentTime);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Grows only; the group is hidden and repositioned 100 ms later, so it first appears
        // already collapsed.
        if (collapsedHeight < radioGroup.getMeasuredHeight()) {
            collapsedHeight = radioGroup.getMeasuredHeight();
            radioGroup.setVisibility(GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    radioGroup.setPadding(0, -collapsedHeight, 0, 0);
                    radioGroup.setVisibility(VISIBLE);
                }
            }, 100);
        }
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void setData(List<String> gridInfoData) {
        // Buttons get consecutive ids from a fixed start, so the radio group can report a checked
        // id and findViewById can resolve it; morning buttons get the lower ids.
        int timeID = 123456;
        List<String> morningHourList = new ArrayList<>();
        List<String> afternoonHourList = new ArrayList<>();
        for (String time : gridInfoData) {
            // Each entry needs at least five characters, the first two being the hour. "14:30:00"
            // gives hour 14, goes to the afternoon list and is labelled "14:30"; a shorter or
            // non-numeric entry throws.
            int hour = Integer.parseInt(time.substring(0,2));
            if (hour < 12) {
                morningHourList.add(time.substring(0,5));
            } else {
                afternoonHourList.add(time.substring(0,5));
            }
        }

        for (String hour : morningHourList) {
            // Inflated with no parent, so the layout's root must itself be a RadioButton for the
            // cast to succeed.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.timegrid_item, null);
            RadioButton btn = (RadioButton) item;
            btn.setId(timeID++);
            btn.setText(hour);
            morningGrid.addView(btn);

            // Collapses on every click, including a click on an already-checked slot; header text
            // and onTimeChanged come only from the group's check-change listener.
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = false;
                    collapse();
                    if (timeChangedListener != null) {
                        timeChangedListener.onTimeSelected();
                    }
                }
            });
        }
        for (String hour : afternoonHourList) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.timegrid_item, null);
            RadioButton btn = (RadioButton) item;
            btn.setId(timeID++);
            btn.setText(hour);
            afternoonGrid.addView(btn);

            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = false;
                    collapse();
                    if (timeChangedListener != null) {
                        timeChangedListener.onTimeSelected();
                    }
                }
            });
        }
        // Added only after both grids are filled, so the group receives the complete set of
        // buttons at once.
        radioGroup.addView(container);
    }

}
