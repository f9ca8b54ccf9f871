/*
 * Opens the remark editor with an existing remark in the im_remark extra and checks that the field
 * shows it. Confirming must return RESULT_OK with the edited text, trimmed of its surrounding
 * spaces, under the same key.
 */
package com.caldelio.helper.im.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldelio.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImSetRemarkActivityTest {

    /** A friend's remark: the old one shows, the edited one (trimmed) goes back to the profile. */
    @Test
    public void returnsTheEditedRemark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImSetRemarkActivity.class);
        intent.putExtra("im_remark", "老王");
        ImSetRemarkActivity activity = Robolectric.buildActivity(ImSetRemarkActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_input);
        assertEquals("老王", input.getText().toString());

        // The spaces are added on both sides so the assertion below can show they are stripped
        // before the result is set.
        input.setText(" 球友王 ");
        activity.findViewById(R.id.title_action_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("球友王", shadowOf(activity).getResultIntent().getStringExtra("im_remark"));
    }
}
