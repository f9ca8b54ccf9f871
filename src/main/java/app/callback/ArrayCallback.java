package app.callback;

import android.content.Context;

import com.caldelio.Smarthelper.config.RequestProcessor;

/**
 * 回调辅助接口
 */
public interface ArrayCallback extends RequestProcessor {
	/**
	 * 处理参数列表
	 * @param context 上下文
	 * @param args 参数列表
	 */
	void handleArgs(Context context, Object[] args);
}
