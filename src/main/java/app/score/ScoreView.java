/*
 * Operations the score view offers on top of RequestSender: loading and empty-state toggles, table
 * refresh and match display.
 */
package app.score;

import android.content.Context;
import android.support.annotation.Nullable;

import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.RequestSender;

/**
 * 类的功能：ScoreView 是发送过程对象，ResultCallback 是 “ScoreView” 的数据返回对象
 */
public interface ScoreView extends RequestSender {
    void dismissLoading();
    void refreshTable();
    /**
     * matchScore may be null. mode is the value given to ScoreFragment's constructor.
     */
    void showMatchDetail(Context context, @Nullable MatchScore matchScore, int mode);
    void showMatch(MatchScore matchScore);

    void showEmpty();
    void hideEmpty();
    void hideLoading();

}
