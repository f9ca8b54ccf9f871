/*
 * Loads the branch and hole list for the two leading args, serving a cached copy while it is from
 * the same day and otherwise fetching it from the server. A cache hit calls the listener at once
 * and returns. A miss posts a JSON request, then in the callback parses the reply, stamps it with
 * courseId and today's date, caches it under the same key, and passes it on. Every failed or
 * unusable reply reaches the listener as null.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BranchListLoader implements MessageFetcher, ApiParamKeys {
	public final String tag = BranchListLoader.class.getSimpleName();
	
	@Override
	public synchronized void getMessage(final Context c, final LoadingOverListener listener, final String... args) {
		// The yyyyMMdd string is the freshness test, so a list cached on an earlier day fails the
		// equals check and is fetched again.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

		final VooCache cache = VooCache.get(c);
		// The key joins args[0] and args[1] with no separator, so callers must pass at least two
		// args or this throws.
		ResultBranchList branchlist = (ResultBranchList) cache.getAsObject("ResultBranchList"+args[0]+args[1]);  
		if (branchlist != null
			&& sdf.format(new Date()).equals(branchlist.date)) {
			// A hit is delivered on the calling thread before any request is made.
			listener.loadingOver(branchlist);
			return;
		}

		final String data = JsonRequestBuilder.buildRequest(userCourseKeys, args, "Branch");
		final String url = AppConfig.getApiBaseUrl() + "viper/getNewHoleList";
		HttpSender.postRequest(c, url, data, new HttpCallback() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String resulet) {
				// Null responses and responses without "SUC" report null to the listener, like a failure.
				if (resulet == null) {					
					listener.loadingOver(null);
					return;
				}
				if (resulet.contains("SUC")) {	
					// courseId and date are set after parsing, so they replace any values in the
					// reply, and the date is read again here, so a reply arriving after midnight
					// is stamped with the new day.
					ResultBranchList branchListBean = new Gson().fromJson(resulet, ResultBranchList.class);
					//缓存
					branchListBean.courseId = args[1];
					branchListBean.date = sdf.format(new Date());
					cache.put("ResultBranchList"+args[0]+args[1], branchListBean);
					listener.loadingOver(branchListBean);
				} else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onLoading(long count, long current, boolean loading) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures report null first, then show the error toast.
				listener.loadingOver(null);
				ToastUtils.showToastResId(c, R.string.error_network);
			}
		});
	}

}
