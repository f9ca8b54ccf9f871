/*
 * One test opens the full-screen image pager with three large and three small image URLs and start
 * index 1, then checks that it holds three pages and opens on the second. The indicator shows
 * position + 1 over the page count: index 1 reads "2/3", and moving to index 2 reads "3/3".
 */
package com.caldelio.Smarthelper.voochat.weibo.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's images full screen: one page each, opened at the tapped one, the indicator follows the pages. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void opensAtTheTappedImageAndFollowsThePages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_urls", new String[]{"/doc/1_1.jpg", "/doc/1_2.jpg", "/doc/1_3.jpg"})
                .putExtra("image_urls2", new String[]{"/doc/1_1s.jpg", "/doc/1_2s.jpg", "/doc/1_3s.jpg"})
                .putExtra("image_index", 1);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        TextView indicator = activity.findViewById(R.id.indicator);
        assertEquals(3, activity.mPager.getAdapter().getCount());
        assertEquals(1, activity.mPager.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());
        // The indicator is read right after setCurrentItem without idling the looper, so it must
        // update within that call.
        activity.mPager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }
}
