/*
 * Connects a presenter, a dialog view and a score view. registerHandlers sets itself as the
 * ResultCallback of all three and then routes result codes among them. registerHandlers must run
 * before any other method, since onResult, loadData, refreshData and calculateScores dereference
 * the fields it sets. Context, view, match score and mode come from the constructor and are passed
 * to the view and presenter.
 */
package app.score;

import android.content.Context;
import android.view.View;

import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.RequestProcessor;
import com.caldelio.Smarthelper.config.RequestSender;
import com.caldelio.Smarthelper.config.ResponseReceiver;
import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 类的功能：将 ScorePresenter、ScoreDialogView 、ScoreView 关联起来，并在它们之间转发结果
 */
public class ScoreFragment implements ScoreInteractor, ResultCallback {

    public final String            tag = ScoreFragment.class.getSimpleName();      //日志记录TAG
    public        ScorePresenter    presenter;      //请求传递管理对象（方法：初始化）
    public        ScoreDialogView   dialogView;     //数据返回对象（方法：空结果返回）
    public        ScoreView         scoreView;      //发送过程对象（方法：一系列画面数据更新操作）

    public        Context           context;        //上下文环境
    public        int               mode;           //模式
    public        View              view;           //视图对象
    public        MatchScore        matchScore;     //比赛成绩

    public ScoreFragment(Context context, View view, MatchScore matchScore,int mode) {
        this.context = context;
        this.mode = mode;
        this.view = view;
        this.matchScore = matchScore;
    }

    //数据过程返回
    @Override
    public void onResult(int code, Object[] objects) {
        // Code 0 goes to the presenter with the stored context. Code 3 goes to the score view.
        // Other codes are dropped. ScorePresenterImpl reports with code 3, so its upload results
        // reach scoreView.sendWithContext.
        switch (code) {
            case 0:
                presenter.process(context, objects);
                break;
            case 3:
                scoreView.sendWithContext(context, objects);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        Object[] objects = new Object[1];
        // The root view is sent as the only element.
        objects[0] = view;
        scoreView.send(objects);
    }

    @Override
    public void refreshData() {
        // Hides and then shows, so the empty state always ends up shown.
        scoreView.hideEmpty();
        scoreView.showEmpty();
    }

    @Override
    public void registerHandlers(ResponseReceiver dialogView, RequestSender scoreView, RequestProcessor presenter) {
        // The casts throw ClassCastException when an argument does not implement the
        // score-specific interface.
        this.presenter = (ScorePresenter) presenter;
        this.dialogView = (ScoreDialogView) dialogView;
        this.scoreView = (ScoreView) scoreView;
        // The callbacks are set before init. Also, init builds the listener that process later
        // passes to the uploader, so it must run before any code-0 result arrives.
        this.presenter.setCallback(this);
        this.dialogView.setCallback(this);
        this.scoreView.setCallback(this);
        this.presenter.init();
        this.scoreView.dismissLoading();
        this.scoreView.showMatchDetail(context,matchScore,mode);
    }

    @Override
    public void calculateScores() {
       scoreView.refreshTable();
    }
}
