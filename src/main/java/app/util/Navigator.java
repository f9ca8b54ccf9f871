/*
 * Opens an activity of the given class with a plain explicit intent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

/**
 * 页面导航
 */
public class Navigator {

	/**
	 * 导航到指定页面
	 */
	public static void startActivity(Context context,Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
