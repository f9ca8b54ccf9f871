/*
 * Declares what a round screen must offer: showing the title, holes, players, steps and clubs, and
 * drawing or clearing a shot track on its GolfMarkView. It also starts, stops, pauses and resumes
 * recording, and shows loading states, errors, toasts and tips. A caller drives the screen only
 * through these methods.
 */
package app.scorecard2;

import android.graphics.Bitmap;

import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import app.track.view.GolfMarkView;

import java.util.ArrayList;
import java.util.List;

public interface RoundView {
    void setClubs(List<Clubs> iclubs);

    void hideTrack();

    void showTitle(String title);

    void setShowTrack(boolean showTrack);

    void refreshAll();

    void finishRound();

    void showHoleTrace(TeamMatchHoleScore compIndex, List<TraceRecord> list);

    void setRecording(boolean isRecording);

    void stopRecording();

    void startRecording();

    void resetTrack();

    void clearTrack();

    void showError(String info);

    void setHoles(List<String> strings);

    void setPlayerNames(List<String> strings);

    void setSteps(List<String> strings);

    void showLoading();

    void hideLoading();

    void showClubs(ArrayList<?> clubs);

	void drawTrack(Bitmap trace1, float aa, Double... points);

	void onStop();

	GolfMarkView getTrackView();

	void showToast(String string);

	void showTips(String ...string);

	void pause();

	void resume();

	void dismiss2();

	/** another scored hole is still unfinished while some hole is holed */
	void showUnfinishedHoles();

	/** the ball is holed: the hole's shots take no more input */
	void lockInput();
}
