package app.score;

import com.caldelio.Smarthelper.config.RequestProcessor;

/**
 * 类的功能：请求传递管理对象
 */
public interface ScorePresenter extends RequestProcessor {
    //初始化
    void init();
}
