package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * Fetches a match's player list from the vooMatchLive/getMatchPlayers endpoint and reports it
 * through the listener. The request body is built from the matchDetailKeys constant and the
 * caller's params. On a "SUC" response, the raw JSON is cached in the "live" VooCache and its
 * parsed Data is passed on. Every other response, and every network failure, passes null instead,
 * with a toast shown for "ERR.21" and for each failure.
 */
public class MatchRoomMemberListAction implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context context, final LoadingOverListener loadListener, final String... params) {
		String data = JsonRequestBuilder.buildRequest(matchDetailKeys, params, "Data");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "vooMatchLive/getMatchPlayers", data, new HttpCallback() {
			@Override
			public void onSuccess(String t) {
				// Results are matched by substring, not parsed. A response with neither "SUC" nor
				// "ERR.21" passes null to the listener.
				if (t.contains("SUC")) {
					MatchRoomMemberListResult matchRoomMemberListResult = new Gson().fromJson(t, MatchRoomMemberListResult.class);
					
					VooCache mVooCache=VooCache.get(context,"live");
					//缓存球员列表
					mVooCache.put("MEMBER_LIST_DATA"+params[0], t);
					// loadListener is called without a null check, so every caller must pass one.
					loadListener.loadingOver(matchRoomMemberListResult.Data);
				} else if (t.contains("ERR.21")) {
					ToastUtils.showToastResId(context, R.string.not_hunzhu);
					loadListener.loadingOver(null);
				} else {
					loadListener.loadingOver(null);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// The listener is told of the failure before the toast appears. The message text s
				// picks the toast: connect timeout, socket timeout, or a general connection error
				// for anything else.
				loadListener.loadingOver(null);
				if(s.contains("ConnectTimeoutException")){
					ToastUtils.showToastResId(context, R.string.Time_exception);
				}else if(s.contains("SocketTimeoutException")){
					ToastUtils.showToastResId(context, R.string.Time_exception2);
				}else{
					ToastUtils.showToastResId(context, R.string.Connect_exception);
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			
			}
		});
	}
}
