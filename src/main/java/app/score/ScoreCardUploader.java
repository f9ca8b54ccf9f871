package app.score;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction;

import app.callback2.LoadingOverListener;

/**
 * Uploads a whole scorecard (viper/newSaveScoreCard) through UploadTrackScoreAction and reports to the
 * listener once: the server's match id, or null when the upload failed or another one is running.
 */
public class ScoreCardUploader {

    private static final ScoreCardUploader instance = new ScoreCardUploader();

    public static ScoreCardUploader getInstance() {
        return instance;
    }

    public void uploadScoreCard(String key, boolean toast, MatchScore matchScore, Context context,
                                final LoadingOverListener listener) {
        UploadTrackScoreAction.getInstance().getMessage(key, toast, matchScore, context, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                UploadTrackScoreAction.Result r = (UploadTrackScoreAction.Result) result;
                // code 11 only says the request is about to be sent
                if (r.code != 11) {
                    listener.loadingOver(r.code == 1 ? r.matchId : null);
                }
            }
        });
    }
}
