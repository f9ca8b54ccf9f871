package app.score;

import com.caldelio.Smarthelper.config.ResponseReceiver;

/**
 * 类的功能：ScoreDialogView 是接收过程对象，ResultCallback 是 “ResponseReceiver” 的数据返回对象
 */
public interface ScoreDialogView extends ResponseReceiver {

}
