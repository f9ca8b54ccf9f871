package app.callback;

import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 普通回调辅助接口
 */
public interface Callback extends ResultCallback {
}
