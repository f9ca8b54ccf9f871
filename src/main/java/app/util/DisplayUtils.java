/*
 * Reads the default display's metrics to report its density and to scale pixel values by
 * densityDpi relative to 320, and provides a rounding division helper.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static float getDensityDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.densityDpi;
    }

    public static double scaleForDensity(int pixels, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, densityDpi 480 gives 100 * 1.5 = 150.0; no rounding is applied to the
        // result.
        return pixels * (metrics.densityDpi / 320.0d);
    }

    /**
     * Rounds half up for non-negative quotients, so 7 / 2 = 3.5 becomes 4, while -7 / 2 gives -3.0
     * and truncates to -3.
     */
    public static int roundDivide(float n, float d) {
        return ((int) (n / d + 0.5F));
    }
}
