/*
 * Uploads a match scorecard and reports the outcome to a ResultCallback. init must run first,
 * because it builds the LoadingOverListener that process hands to ScoreCardUploader. process
 * stores the context and, when objects[0] is codeOk, takes the MatchScore from objects[1]. When
 * loading ends, the listener checks its tag. A non-null tag becomes the match id, a close request
 * is sent, and code 3 is reported with the match score. Otherwise code 3 is reported with two
 * zeros.
 */
package app.score;

import android.content.Context;

import app.api.CloseMatchRequest;
import app.callback2.LoadingOverListener;

import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 类的功能：比赛成绩实现对象
 */
public class ScorePresenterImpl implements ScorePresenter {

    public final String        className      = ScorePresenterImpl.class.getSimpleName();
    public          ResultCallback     callback;       //数据返回给上一层对象
    public          Context     context;
    public          LoadingOverListener loadListener;
    public MatchScore matchScore;
    /**
     * codeOk and codeNone share the value 0. So a reported array starts with 0 in both listener
     * branches, e.g. {0, 1, matchScore}.
     */
    public final int codeOk=0;
    public final int codeNone=0;
    public final int codeFailed=1;


    @Override
    public void init() {
        loadListener = new LoadingOverListener() {
            @Override
            public void loadingOver(Object tag) {
                // The tag must be a String, otherwise the cast throws ClassCastException.
                String id = (String) tag;
                if (id != null) {
                    matchScore.Match.Id = id;
                    // The close request's listener does nothing, so the callback below fires right
                    // after the request is issued, without waiting for it.
                    CloseMatchRequest.getInstance().getMessage(context,new LoadingOverListener(){

                        @Override
                        public void loadingOver(Object tag) {

                        }
                    },matchScore.Match.PlayerId,matchScore.Match.Id);
                    callback.onResult(3, new Object[]{codeNone, codeFailed, matchScore});
                } else {
                    callback.onResult(3, new Object[]{codeNone, codeNone});
                }
            }
        };
    }


    @Override
    public void process(Context context, Object[] objects) {
        this.context = context;
        // objects[0] must be a non-null Integer, because unboxing null throws.
        int code = (Integer) objects[0];
        if (code == codeOk) {
            matchScore = (MatchScore) objects[1];

            ScoreCardUploader.getInstance().uploadScoreCard(
                    matchScore.Match.Id,
                    true,
                    matchScore,
                    context,
                    loadListener);
        }
    }

    @Override
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
