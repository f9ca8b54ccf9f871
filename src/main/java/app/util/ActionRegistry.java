package app.util;

import com.caldelio.Smarthelper.team.createTeam.TeamCreateTeamAction;
import com.caldelio.Smarthelper.team.recordPlayer.TeamMatchEndAction;
import com.caldelio.Smarthelper.team.team.TeamGetTeamInfoAction;
import com.caldelio.Smarthelper.team.team.join.TeamGetJoinListAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamJoinTeamAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamSearchTeamAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamSubmitJoinTeamAction;
import com.caldelio.Smarthelper.team.team.match.TeamGetTeamMatchsAction;
import com.caldelio.Smarthelper.team.team.match.TeamRmTeamMatchAction;
import com.caldelio.Smarthelper.team.team.member.TeamMemberListAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreDisAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreEditTeamAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreQuitAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreUpdateNicknameAction;
import com.tendcloud.tenddata.TCAgent;
import com.caldelio.Smarthelper.voo.live.track.action.LiveTrackScoreAction;
import com.caldelio.Smarthelper.voo.live.track.action.LiveTrackShareAction;

import app.ads.AdLoader;
import app.ble.VersionChecker;
import app.callback.ReplyStatusChecker;
import app.callback2.MessageFetcher;
import app.news.HistoryNewsLoader;
import app.news.InfoListLoader;
import app.post.picker.BbsReleaseTask;
import app.remote.ClubSetListFetcher;
import app.remote.ClubSetUpdater;
import app.remote.ClubTypeListFetcher;
import app.remote.FeedbackSubmitter;
import app.scorecard3.CourseQueryLoader;
import app.scorecard3.MatchScoreInfoLoader;
import app.scorecard3.MatchScoreLoader;
import app.scorecard3.ScorecardDeleter;
import app.scorecard3.StatsFetcher;
import app.sns.api.CancelLikeDoc;
import app.sns.api.CommentDoc;
import app.sns.api.DeleteComment;
import app.sns.api.DeleteDoc;
import app.sns.api.DeleteReply;
import app.sns.api.GetDocDetail;
import app.sns.api.LikeDoc;
import app.sns.api.ListDocReplies;
import app.sns.api.ReplyComment;
import app.sns.api.ReportDoc;
import app.team.score.MyMatchesRequest;
import app.team.score.MyTeamsRequest;
import team.ui.CreateMatchRequest;
import team.ui.ManageTeamsRequest;

/**
 * The request "actions" the screens send through: each getter gives the request class whose keys, arguments and
 * result its callers use. A getter that serves two jobs tells them apart by the number of values its callers pass.
 */
public class ActionRegistry {
	/** Records a user action (params[0] is the event code) with the analytics service. */
	public static final MessageFetcher logActionAlt = (context, listener, params) -> {
		if (params != null && params.length > 0) {
			TCAgent.onEvent(context, params[0]);
		}
		if (listener != null) {
			listener.loadingOver(null);
		}
	};

	public static MessageFetcher getLogActionAlt() {
		return logActionAlt;
	}

	public static MessageFetcher getStatAction() {
		return logActionAlt;
	}

	/** An event code alone is logged; a report's values (docId, replyId, reason, playerId, type) go to sns/reportDoc. */
	public static MessageFetcher getLogAction() {
		return (context, listener, params) -> (params.length == 1 ? logActionAlt : new ReportDoc()).getMessage(context, listener, params);
	}

	/** An event code alone is logged; (playerId, stat type) fetches that career statistic. */
	public static MessageFetcher getInstance() {
		return (context, listener, params) -> (params.length == 1 ? logActionAlt : new StatsFetcher()).getMessage(context, listener, params);
	}

	/** The current app version: ("5", version code, channel, imei). */
	public static MessageFetcher getRankingAction() {
		return new VersionChecker();
	}

	/** The device firmware's current version: ("5", firmware version, channel, device id). */
	public static MessageFetcher getOadVersionAction() {
		return new VersionChecker();
	}

	/** My teams: (playerId) → List of TeamMyTeamBean. */

	/** My team matches: (playerId) → List of TeamMyMatchBean. */

	/** The ad banner: (playerId, mobile) → the raw reply. */

	/** The firmware version check: ("5", version, channel, imei). */
	public static MessageFetcher getSubmitJoinTeamAction() {
		return new VersionChecker();
	}

	/** The player's ad: (playerId, mobile). */
	public static MessageFetcher getAdvertAction() {
		return new AdLoader();
	}

	public static MessageFetcher getMediaActionAlt() {
		return new AdLoader();
	}

	/** The player's NFC club sets: (playerId). */
	public static MessageFetcher getClubsSetListAction() {
		return new ClubSetListFetcher();
	}

	public static MessageFetcher getMessageAction() {
		return new ClubSetListFetcher();
	}

	public static MessageFetcher getDeviceAction() {
		return new ClubTypeListFetcher();
	}

	public static MessageFetcher getBookingAltAction() {
		return new ClubSetUpdater();
	}

	public static MessageFetcher getBookingListActionAlt() {
		return new FeedbackSubmitter();
	}

	/** A career statistic: (playerId, stat type). */
	public static MessageFetcher getMiscAction() {
		return new StatsFetcher();
	}

	public static MessageFetcher getSettingsFeedAction() {
		return new StatsFetcher();
	}

	public static MessageFetcher getTeamMatchesAction() {
		return new MatchScoreInfoLoader();
	}

	public static MessageFetcher getTeamRecordAction() {
		return new MatchScoreLoader();
	}

	/** Deletes a round's scorecard (ending or abandoning it). */
	public static ScorecardDeleter createMiscAction() {
		return new ScorecardDeleter();
	}

	public static ScorecardDeleter getAbandonMatchAction() {
		return new ScorecardDeleter();
	}

	/** Courses found by name: (userId, text). */
	public static MessageFetcher getRemoveTeamMatchAction() {
		return new CourseQueryLoader();
	}

	public static MessageFetcher getUserAction() {
		return new GetDocDetail();
	}

	public static MessageFetcher getTeamRosterAction() {
		return new LikeDoc();
	}

	public static MessageFetcher getRoleAction() {
		return new CancelLikeDoc();
	}

	public static MessageFetcher getNoticeAction() {
		return new CommentDoc();
	}

	public static MessageFetcher getCourseFeedAction() {
		return new ReplyComment();
	}

	public static MessageFetcher getScoreTrackAction() {
		return new DeleteComment();
	}

	public static MessageFetcher getShareTrackAction() {
		return new DeleteReply();
	}

	public static MessageFetcher getStatsAction() {
		return new DeleteDoc();
	}

	public static MessageFetcher getDallaNiaAction() {
		return new ListDocReplies();
	}

	public static MessageFetcher getStatsDetailAction() {
		return new BbsReleaseTask();
	}

	public static MessageFetcher getStatsActionAlt() {
		return new HistoryNewsLoader();
	}

	public static MessageFetcher getLiveRoomInfoAction() {
		return new InfoListLoader();
	}

	public static MessageFetcher getLiveRoomInfoAction2() {
		return new app.callback.MessageFetcher();
	}

	public static MessageFetcher getLiveRoomListAction2() {
		return new ReplyStatusChecker();
	}

	/** A team's info: (teamId) → the raw reply, "ERR.21" or null. */
	public static MessageFetcher getLiveMatchesAction() {
		return new TeamGetTeamInfoAction();
	}

	/** The join requests a leader sees: (teamId, playerId) → List of TeamJoinBean. */
	public static MessageFetcher getCourseAction() {
		return new TeamGetJoinListAction();
	}

	/** The team list, a page at a time: (playerId, flag, anchor teamId) → List of TeamListBean. */
	public static MessageFetcher getLiveMatchInfoAction() {
		return new TeamJoinTeamAction();
	}

	/** Teams by keyword: (keyword) → List of TeamListBean. */
	public static MessageFetcher getSearchTeamAction() {
		return new TeamSearchTeamAction();
	}

	/** A join request: (teamId, playerId, nickname, message). */
	public static MessageFetcher getSubmitJoinTeamActionAlt() {
		return new TeamSubmitJoinTeamAction();
	}

	/** A team's members: (teamId, playerId) → List of TeamMemberBean. */
	public static MessageFetcher getPlayerCareerAction() {
		return new TeamMemberListAction();
	}

	/** A team's members: (teamId, playerId) → List of TeamMemberBean. */
	public static MessageFetcher getTeamMemberAction() {
		return new TeamMemberListAction();
	}

	/** Dissolve a team: (teamId, playerId) → "SUC" or "ERR.21". */
	public static MessageFetcher getBookingAction() {
		return new TeamMoreDisAction();
	}

	/** Quit a team: (teamId, playerId) → "SUC" or "ERR.21". */
	public static MessageFetcher getBookingDetailAction() {
		return new TeamMoreQuitAction();
	}

	/** Edit a team: (teamId, logo, courseId, courseName, content, playerId) → the reply or "ERR.21". */
	public static MessageFetcher getBookingListAction() {
		return new TeamMoreEditTeamAction();
	}

	/** My nickname in a team: (teamId, playerId, nickname) → "SUC" or "ERR.21". */
	public static MessageFetcher getProfileAction() {
		return new TeamMoreUpdateNicknameAction();
	}

	/** A team's matches: (teamId, playerId) → List of TeamMatchBean, "ERR.21" or "ERR.22". */
	public static MessageFetcher getMatchRoomMembersAction() {
		return new TeamGetTeamMatchsAction();
	}

	/** Delete a team match: (teamId, playerId, matchId) → "SUC" or "ERR". */
	public static MessageFetcher getFeedbackAction() {
		return new TeamRmTeamMatchAction();
	}

	/** My teams: (playerId) → List of TeamMyTeamBean. */
	public static MessageFetcher getMyTeamsAction() {
		return new MyTeamsRequest();
	}

	/** My team matches: (playerId) → List of TeamMyMatchBean. */
	public static MessageFetcher getMyMatchesAction() {
		return new MyMatchesRequest();
	}

	/** The teams a player leads: (playerId) → List of TeamMyTeamBean. */
	public static MessageFetcher getFriendsAction() {
		return new ManageTeamsRequest();
	}

	/** A live player's scorecard. */
	public static MessageFetcher getRosterAction() {
		return new LiveTrackScoreAction();
	}

	/** Create a team match: the 13 values of playerStatRecordKeys → the raw reply. */
	public static MessageFetcher getLiveRoomListAction() {
		return new CreateMatchRequest();
	}

	/** Create a team: the 8 values of teamCreateKeys → the raw reply. */
	public static MessageFetcher getShopAction() {
		return new TeamCreateTeamAction();
	}

	/** End a team match: (playerId, teamId, matchId) → Boolean. */
	public static MessageFetcher getFriendsActionLegacy() {
		return new TeamMatchEndAction();
	}

	/** End a team match on a date: (playerId, teamId, matchId, yyyyMMdd) → Boolean. */
	public static MessageFetcher getSearchAction() {
		return new TeamMatchEndAction();
	}
}
