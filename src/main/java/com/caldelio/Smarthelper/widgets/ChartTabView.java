/*
 * Inflates a row of six radio tabs into itself and forwards each change of the checked tab to the
 * TabListener method matching the button id. The first tab is checked during setup, before the
 * change listener is attached, so no callback fires for it.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;

public class ChartTabView extends RelativeLayout {

    public TabListener tabListener;

    public ChartTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public final void setupView(Context context) {

        // Inflating with this view as root attaches the layout's views to this RelativeLayout and
        // returns this view, so the lookups below search its own children.
        View baseView = LayoutInflater.from(context).inflate(R.layout.widget_chart_tabview, this);
        RadioGroup radioGroup = (RadioGroup) baseView.findViewById(R.id.tabs);
        RadioButton first = (RadioButton) baseView.findViewById(R.id.first);
        first.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.first:
                        // The listener is called without a null check, so setTabListener must be
                        // called before the user can change tabs.
                        tabListener.onTabFirst();
                        break;
                    case R.id.second:
                        tabListener.onTabSecond();
                        break;
                    case R.id.third:
                        tabListener.onTabThird();
                        break;
                    case R.id.fourth:
                        tabListener.onTabFourth();
                        break;
                    case R.id.fifth:
                        tabListener.onTabFifth();
                        break;
                    case R.id.sixth:
                        tabListener.onTabSixth();
                        break;
                    // Ids other than the six tabs are ignored.
                    default:
                        break;
                }
            }
        });

    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * One method per tab. Tapping the tab that is already checked is not a change, so it calls
     * none of them.
     */
    public interface TabListener {

        public void onTabSixth();

        public void onTabFifth();

        public void onTabFourth();

        public void onTabThird();

        public void onTabSecond();

        public void onTabFirst();
    }

}
