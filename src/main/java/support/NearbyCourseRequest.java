/*
 * Fetches the courses near a user and hands the listener a copied course list on success, or null
 * otherwise.
 */
package support;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;

import java.util.ArrayList;

import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 附近球场: params UserId, Longitude, Latitude; hands the ArrayList of NearCourse to the listener, or
 * null when the request fails.
 */
public class NearbyCourseRequest implements MessageFetcher {

	@Override
	public void getMessage(Context context, final LoadingOverListener listener, String... params) {
		// params must hold at least three values, read in the order user id, longitude, latitude;
		// the two trailing arguments are fixed.
		ViperAction.getInstance().getNearbyCourseList(new NetworkCallback<ResultCourseList>() {
			@Override
			public void onSuccess(ResultCourseList data) {
				// A reply without data or without a course list gives null, the same as a failed
				// request; an empty course list still gives an empty ArrayList.
				listener.loadingOver(data != null && data.CourseList != null ? new ArrayList<>(data.CourseList) : null);
			}

			@Override
			public void onError(String error) {
				listener.loadingOver(null);
			}

			@Override
			public void onFail(Object failReason) {
				listener.loadingOver(null);
			}
		}, params[0], params[1], params[2], "", "1");
	}
}
