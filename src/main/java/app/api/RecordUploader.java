/*
 * Uploads a match record and reports progress and outcome through one LoadingOverListener that
 * receives values of different types. It gets 0 when an upload is already in progress and 1 when a
 * new upload starts. It then gets a RecordResult on success, a ResultGroupUpdateBranch for ERR.25,
 * the string "ERR" for other error replies, or null on a network failure. The volatile uploading
 * flag is shared between uploadRecord and the HTTP callback to turn away overlapping calls.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupUpdateBranch;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.SerializeUtils;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * 上传比赛记录
 */
public class RecordUploader implements ApiParamKeys {
    public static RecordUploader instance;

    public Context context;
    public LoadingOverListener callback;

    /**
     * Set true when the request starts and back to false once onSuccess or onFailure has delivered
     * its result.
     */
    public volatile boolean uploading = false;

    // 上传成功后回调的结果
    public static class RecordResult {
        public int status;                      // 上传状态，1-上传成功
        public ResultGroupMatch match;          // 上传成功后的赛事数据
    }

    public static RecordUploader getInstance() {
        if (instance == null) {
            synchronized (RecordUploader.class) {
                if (instance == null) {
                    instance = new RecordUploader();
                }
            }
        }
        return instance;
    }

    public void uploadRecord(final ResultGroupMatch matchData, LoadingOverListener callback) {
        if (uploading) {                                      // 上传记录中禁止进行上传
            // The busy case returns before any field is touched, so context and callback keep the
            // values of the upload in progress.
            callback.loadingOver(0);                          // 参数0代表正在上传，自己处理提示信息
            return;
        }

        context = SmartHelperApplication.getAppContext();
        this.callback = callback;
        callback.loadingOver(1);                              // 开始上传数据

        // The object returned by deepCopy is what gets serialized and later returned in
        // RecordResult.match, so the result refers to exactly the data that was posted.
        final ResultGroupMatch copy = SerializeUtils.deepCopy(matchData);
        String json = JsonRequestBuilder.toExposedJson(copy, "Match");// 上传副本
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "group/uploadRecordInfo", json, new HttpCallback() {
            @Override
            public void onStart() {
                uploading = true;
            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String result) {
                // Tests run in order on substrings, so a body containing SUC wins even if it also
                // holds an error code. ERR.25 is the only error whose body is parsed, into a
                // ResultGroupUpdateBranch, and handed to the callback. ERR.21 to ERR.24 each show
                // their own toast and then send "ERR".
                if (result.contains("SUC")) {                       // 正常上传
                    RecordResult r = new RecordResult();
                    r.status = 1;
                    r.match = copy;
                    callback.loadingOver(r);                  // 设置上传结果
                } else if (result.contains("ERR.25")) {
                    ToastUtils.showToastResId(context, R.string.record_info_switch_offline);
                    ResultGroupUpdateBranch branch = new Gson().fromJson(result, ResultGroupUpdateBranch.class);
                    callback.loadingOver(branch);
                } else if (result.contains("ERR.21")) {
                    ToastUtils.showToastResId(context, R.string.record_info_json_error);
                    callback.loadingOver("ERR");
                } else if (result.contains("ERR.22")) {
                    ToastUtils.showToastResId(context, R.string.record_info_data_error);
                    callback.loadingOver("ERR");
                } else if (result.contains("ERR.23")) {
                    ToastUtils.showToastResId(context, R.string.record_info_data_repeat);
                    callback.loadingOver("ERR");
                } else if (result.contains("ERR.24")) {
                    ToastUtils.showToastResId(context, R.string.record_info_data_overdue);
                    callback.loadingOver("ERR");
                } else {
                    callback.loadingOver("ERR");                           // 不明错误
                }
                uploading = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastResId(context, R.string.error_tip_net_link_error);
                callback.loadingOver(null);
                uploading = false;
            }
        });
    }
}
