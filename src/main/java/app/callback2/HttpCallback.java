/*
 * Callback contract for one HTTP request: it is told when the request starts, how the transfer
 * progresses, and either the response body as text or a failure.
 */
package app.callback2;

import com.lidroid.xutils.exception.HttpException;

public interface HttpCallback {

	void onStart();

	void onLoading(long total, long current, boolean isUploading);

	void onSuccess(String result);

	void onFailure(HttpException e, String msg);
}
