/*
 * Starts fetching a message with positional string parameters and reports the result through a
 * LoadingOverListener.
 */
package app.callback2;

import android.content.Context;

public interface MessageFetcher {
	void getMessage(Context context, LoadingOverListener listener, String... params);
}
