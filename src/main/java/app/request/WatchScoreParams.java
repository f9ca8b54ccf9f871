package app.request;

import com.caldelio.Smarthelper.config.ResponseReceiver;

/**
 * 参数
 */
public interface WatchScoreParams extends ResponseReceiver {

}
