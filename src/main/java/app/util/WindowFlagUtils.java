/*
 * Clears the hardware-acceleration flag from the given window's layout flags.
 */
package app.util;

import android.view.Window;
import android.view.WindowManager;

public class WindowFlagUtils {

	public static void clearExtraFlag(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
