package app.request;

import com.caldelio.Smarthelper.config.RequestProcessor;

/**
 * 请求器
 */
public interface WatchScoreRequester extends RequestProcessor {

}
