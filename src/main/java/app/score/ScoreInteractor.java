/*
 * Score-screen actions for loading, refreshing and recalculating, added on top of
 * HandlerRegistrar's registration.
 */
package app.score;

import com.caldelio.Smarthelper.config.HandlerRegistrar;

/**
 * 类的功能：成绩画面的交互接口
 */
public interface ScoreInteractor extends HandlerRegistrar {

    void loadData();
    void refreshData();
    void calculateScores();
}
