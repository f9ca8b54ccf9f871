/*
 * Calls getTeamMatchInfo with the team and match parameters under the Match key and reports only a
 * status string to the listener. The string is "SUC", "ERR.21" or "ERR.22", or null for any other
 * body or a failure. When requested, a non-cancelable progress dialog is shown as the request
 * starts and dismissed on either outcome.
 */
package app.team.score;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class TeamMatchInfoRequest implements MessageFetcher,ApiParamKeys {
	public boolean showProgress;
	public LoadingDialog progressDialog;
	/***
	 * 显示刷新
	 * @param showProgress
	 */
	public TeamMatchInfoRequest(boolean showProgress,Context context){
		this.showProgress=showProgress;
		// The dialog exists only when showProgress is true, and every later use checks the same
		// flag.
		if(showProgress){
			progressDialog=new LoadingDialog(context);
			progressDialog.setMessage(context.getResources().getString(R.string.uploading));
		}
	}
	@Override
	public void getMessage(final Context context,
			final LoadingOverListener callback, String... params) {
		// url
		String url = AppConfig.getApiBaseUrl() + "team/getTeamMatchInfo";
		// 创建并填充json
		String jsonParas = JsonRequestBuilder.buildRequest(teamMatchIdKeys,params,"Match");
		HttpSender.postRequest(context, url, jsonParas,
				new HttpCallback() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException e, final String msg) {
						if (showProgress) {
							progressDialog.dismiss();
						}
						callback.loadingOver(null);
						// Timeouts end silently after the null callback; other failures show a
						// connection-failure toast.
						if(msg.contains("SocketTimeoutException")||msg.contains("ConnectTimeoutException")){
							//连接超时
						}else {
							ToastUtils.showToastResId(context,
									R.string.network_connect_failure);
						}

					}

					@Override
					public void onStart() {
						if (showProgress) {
							progressDialog.showCancelable(false);
						}

					}

					@Override
					public void onSuccess(final String response) {
						if (showProgress) {
							progressDialog.dismiss();
						}
						Logger.error("TAG", "--->result--->"+response);
						// The checks run in this order, so a body containing both "SUC" and an
						// error code reports "SUC". The two error cases also show a matching toast
						// after the callback.
						if (response.contains("SUC")) {
							callback.loadingOver("SUC");
						}else if(response.contains("ERR.21")){
							callback.loadingOver("ERR.21");
							//not joined
							ToastUtils.showToastResId(context, R.string.dont_joined_match);
						}else if(response.contains("ERR.22")){
							callback.loadingOver("ERR.22");
							ToastUtils.showToastResId(context, R.string.this_match_game_over);
						}else{
							callback.loadingOver(null);
						}
					}
				});
	}

}
