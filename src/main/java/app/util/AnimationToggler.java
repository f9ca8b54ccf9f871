package app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.caldelio.Smarthelper.R;

/**
 * Slides a panel in from the right when it is hidden and out again when it shows. One instance
 * serves the screen until it calls releaseInstance.
 */
public class AnimationToggler {

    private static AnimationToggler instance;

    public static synchronized AnimationToggler getInstance() {
        if (instance == null) {
            instance = new AnimationToggler();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void toggle(Context context, View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_out));
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
        }
    }
}
