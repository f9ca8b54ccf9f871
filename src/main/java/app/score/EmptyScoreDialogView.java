/*
 * A ScoreDialogView that ignores both the callback it is given and every params array it receives.
 */
package app.score;

import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 类的功能：结果返回空对象
 */
public class EmptyScoreDialogView implements ScoreDialogView {

    @Override
    public void setCallback(ResultCallback callback) {

    }

    @Override
    public void receive(Object[] params) {

    }
}
