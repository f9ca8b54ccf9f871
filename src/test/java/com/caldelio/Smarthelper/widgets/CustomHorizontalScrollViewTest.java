package com.caldelio.Smarthelper.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomHorizontalScrollViewTest {

    /** A row wider than the view, scrolled past its start: the framework's over-scroll hook leaves it at the start. */
    @Test
    public void overScrollAtTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomHorizontalScrollView scroll = new CustomHorizontalScrollView(activity, null);
        scroll.addView(new View(activity), new FrameLayout.LayoutParams(2000, 100));
        activity.setContentView(scroll, new ViewGroup.LayoutParams(500, 100));
        scroll.onOverScrolled(0, 0, true, false);
        assertEquals(0, scroll.getScrollX());
    }
}
