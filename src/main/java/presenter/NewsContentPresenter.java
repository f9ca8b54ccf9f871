package presenter;

import android.app.Activity;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultNewsContent;
import com.caldelio.helper.config.AppConfig;
import com.lidroid.xutils.exception.HttpException;

import app.api.AddFavoriteTask;
import app.api.CancelFavoriteRequest;
import app.api.CancelRemarkRequest;
import app.api.NewsDetailRequest;
import app.api.RemarkTask;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.event.ResultListener;
import mvp.AbstractMvpPresenter;

/**
 * A news article (NewsContentA): its detail and page URL, the up and down votes, the favourite mark (the article's
 * status, shown on the comment button) and the reading record sent when the article closes.
 */
public class NewsContentPresenter extends AbstractMvpPresenter<ResultListener> implements ApiParamKeys {

    private final String playerId;
    private String newsId;
    private ResultNewsContent newsContent;

    public NewsContentPresenter(ResultListener view, String playerId) {
        attachView(view);
        this.playerId = playerId;
    }

    /** The article's id, from the "docid" extra of the screen that shows it. */
    public void initParams() {
        newsId = ((Activity) getView().getContext()).getIntent().getStringExtra("docid");
    }

    public String getNewsId() {
        return newsId;
    }

    public ResultNewsContent getNewsContent() {
        return newsContent;
    }

    /** Loads the article (info/getDetailInfo) and shows its page; without a reply the screen falls back to its cache. */
    public void loadNewsUrl() {
        NewsDetailRequest.getInstance().getDetailInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                ResultListener view = getView();
                if (view == null) {
                    return;
                }
                if (result instanceof ResultNewsContent) {
                    newsContent = (ResultNewsContent) result;
                    view.showMessage(newsContent.DocUrl);
                    view.onStatusChanged(newsContent.IsFavorite);
                } else {
                    view.onFail(0);
                }
            }
        }, playerId, newsId);
    }

    /** An up (0) or down (1) vote: info/remarkInfo. */
    public void vote(String remark) {
        RemarkTask.getInstance().sendRemark(ignore(), playerId, newsId, remark);
    }

    public void cancelVote(String remark) {
        CancelRemarkRequest.getInstance().cancelRemark(ignore(), playerId, newsId, remark);
    }

    /** Marks the article as a favourite (info/addFavorite), or unmarks it (info/cancelFavorite). */
    public void openComments() {
        final boolean favourite = newsContent != null && newsContent.IsFavorite == 1;
        LoadingOverListener done = new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                if ("SUC".equals(result) && newsContent != null) {
                    newsContent.IsFavorite = favourite ? 0 : 1;
                    if (getView() != null) {
                        getView().onStatusChanged(newsContent.IsFavorite);
                    }
                }
            }
        };
        if (favourite) {
            CancelFavoriteRequest.getInstance().cancelFavorite(done, playerId, newsId);
        } else {
            AddFavoriteTask.getInstance().addFavorite(done, newsId, "", "", playerId);
        }
    }

    /** How far and how long the article was read: info/readRecord (sent as the screen closes, after its view is gone). */
    public void uploadReadRecord(int maxProgress, int seconds) {
        String json = JsonRequestBuilder.buildRequest(readRecordKeys,
                new String[]{playerId, newsId, String.valueOf(seconds), String.valueOf(maxProgress)}, "Info");
        HttpSender.postRequest(SmartHelperApplication.getAppContext(), AppConfig.getApiBaseUrl() + "info/readRecord", json, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private static LoadingOverListener ignore() {
        return new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
            }
        };
    }
}
