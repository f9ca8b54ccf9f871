package app.request;

import com.caldelio.Smarthelper.config.RequestSender;

/**
 * 显示器
 */
public interface WatchScoreScreen extends RequestSender {

}
