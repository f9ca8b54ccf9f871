package app.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

/**
 * A long snackbar whose text is a title line and a second line (why a permission is asked for).
 */
public class SnackbarHelper {

    public static void showTwoLineSnackbar(Activity activity, View anchor, String first, String second) {
        Snackbar bar = Snackbar.make(anchor, first + "\n" + second, Snackbar.LENGTH_LONG);
        TextView text = (TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (text != null) {
            text.setMaxLines(2);
        }
        bar.show();
    }
}
