/*
 * Caches the nine child views of one match row, so MatchScoreAdapter calls findViewById only when
 * a row is first inflated and afterwards reads them back from the row's tag on every bind. The
 * fields are public, but the adapter still goes through the setters and getters.
 */
package app.team.score;

import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.common.widgets.MarqueeTextView;

public  class MatchItemHolder {	
	public TextView titleText;
	public TextView dateText;
	public TextView scoreText;
	public MarqueeTextView teamText;
	public ImageView logoView;
	public TextView statusText;
	public MarqueeTextView matchText;
	public MarqueeTextView courseText;
	public MarqueeTextView branchText;
	public MarqueeTextView getTeamText() {
		return teamText;
	}
	/**
	 * The branch, course and match getters widen their MarqueeTextView fields to TextView, while
	 * the matching setters still require a MarqueeTextView, so callers must cast when assigning.
	 */
	public TextView getBranchText() {
		return branchText;
	}
	public TextView getCourseText() {
		return courseText;
	}
	public ImageView getLogoView() {
		return logoView;
	}
	public TextView getMatchText() {
		return matchText;
	}
	public TextView getStatusText() {
		return statusText;
	}
	public TextView getScoreText() {
		return scoreText;
	}
	public TextView getDateText() {
		return dateText;
	}
	public TextView getTitleText() {
		return titleText;
	}
	public void setTeamText(MarqueeTextView teamText) {
		this.teamText = teamText;
	}
	public void setBranchText(MarqueeTextView branchText) {
		this.branchText = branchText;
	}
	public void setCourseText(MarqueeTextView courseText) {
		this.courseText = courseText;
	}
	public void setLogoView(ImageView logoView) {
		this.logoView = logoView;
	}
	public void setMatchText(MarqueeTextView matchText) {
		this.matchText = matchText;
	}
	public void setStatusText(TextView statusText) {
		this.statusText = statusText;
	}
	public void setScoreText(TextView scoreText) {
		this.scoreText = scoreText;
	}
	public void setDateText(TextView dateText) {
		this.dateText = dateText;
	}
	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}
	
}
