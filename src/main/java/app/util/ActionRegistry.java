package app.util;

import com.caldelio.Smarthelper.team.team.match.TeamGetTeamMatchsAction;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateTeamAction;
import com.caldelio.Smarthelper.team.recordPlayer.TeamMatchEndAction;
import com.tendcloud.tenddata.TCAgent;
import app.account.LoginRequest;
import app.account.WxLoginRequest;
import com.caldelio.Smarthelper.team.team.TeamGetTeamInfoAction;
import com.caldelio.Smarthelper.team.team.join.TeamGetJoinListAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamJoinTeamAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamSearchTeamAction;
import com.caldelio.Smarthelper.team.team.join_team.TeamSubmitJoinTeamAction;
import com.caldelio.Smarthelper.team.team.match.TeamRmTeamMatchAction;
import com.caldelio.Smarthelper.team.team.member.TeamMemberListAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreDisAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreEditTeamAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreQuitAction;
import com.caldelio.Smarthelper.team.team.more.TeamMoreUpdateNicknameAction;
import com.caldelio.Smarthelper.voo.live.VooMGetLiveMatchInfoAction;
import com.caldelio.Smarthelper.voo.live.VooMGetLiveMatchsAction;
import com.caldelio.Smarthelper.voo.live.member.list.MatchRoomMemberListAction;
import com.caldelio.Smarthelper.voo.live.track.action.LiveTrackPlayerCareerAction;
import com.caldelio.Smarthelper.voo.live.track.action.LiveTrackScoreAction;
import com.caldelio.Smarthelper.voo.live.track.action.LiveTrackShareAction;

import app.account.FirstUseRequest;
import app.ads.AdLoader;
import app.ble.VersionChecker;
import app.callback.ReplyStatusChecker;
import app.callback2.MessageFetcher;
import app.news.HistoryNewsLoader;
import app.news.InfoListLoader;
import app.post.picker.BbsReleaseTask;
import app.remote.BindCodeFetcher;
import app.remote.MyDocsFetcher;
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
import com.caldelio.Smarthelper.playball.BranchListLoader;
import team.ui.CreateMatchRequest;
import team.ui.ManageTeamsRequest;

/**
 * The request "actions" the screens send through: each getter gives the request class whose keys, arguments and
 * result its callers use. A getter that serves two jobs tells them apart by the number of values its callers pass.
 */
public class ActionRegistry {

	/** Records a user action (params[0] is the event code) with the analytics service. */
	public static final MessageFetcher eventLogAction = (context, listener, params) -> {
		if (params != null && params.length > 0) {
			TCAgent.onEvent(context, params[0]);
		}
		if (listener != null) {
			listener.loadingOver(null);
		}
	};

	public static MessageFetcher getEventLogAction() {
		return eventLogAction;
	}

	public static MessageFetcher getAnalyticsEventAction() {
		return eventLogAction;
	}

	/** An event code alone is logged; a report's values (docId, replyId, reason, playerId, type) go to sns/reportDoc. */
	public static MessageFetcher getEventLogOrReportDocAction() {
		return (context, listener, params) -> (params.length == 1 ? eventLogAction : new ReportDoc()).getMessage(context, listener, params);
	}

	/** An event code alone is logged; (playerId, stat type) fetches that career statistic. */
	public static MessageFetcher getEventLogOrStatDataAction() {
		return (context, listener, params) -> (params.length == 1 ? eventLogAction : new StatsFetcher()).getMessage(context, listener, params);
	}

	/** The current app version: ("5", version code, channel, imei). */
	public static MessageFetcher getAppVersionAction() {
		return new VersionChecker();
	}

	/** The device firmware's current version: ("5", firmware version, channel, device id). */
	public static MessageFetcher getOadVersionAction() {
		return new VersionChecker();
	}

	public static MessageFetcher getFirmwareVersionAction() {
		return new VersionChecker();
	}

	/** The player's ad: (playerId, mobile). */
	public static MessageFetcher getAdvertAction() {
		return new AdLoader();
	}

	public static MessageFetcher getTeamPageAdvertAction() {
		return new AdLoader();
	}

	/** The player's NFC club sets: (playerId). */
	public static MessageFetcher getClubsSetListAction() {
		return new ClubSetListFetcher();
	}

	public static MessageFetcher getNfcClubsSetListAction() {
		return new ClubSetListFetcher();
	}

	/** My posts, 20 a page: (playerId, minDocId); the listener gets the reply's JSON. */
	public static MessageFetcher getMyDocsAction() {
		return new MyDocsFetcher();
	}

	/** The watch's bind code: (playerId); the listener gets the code. */
	public static MessageFetcher getBindCodeAction() {
		return new BindCodeFetcher();
	}

	public static MessageFetcher getClubsListAction() {
		return new ClubTypeListFetcher();
	}

	public static MessageFetcher getUpdateClubsSetAction() {
		return new ClubSetUpdater();
	}

	public static MessageFetcher getSubmitFeedbackAction() {
		return new FeedbackSubmitter();
	}

	/** A career statistic: (playerId, stat type). */
	public static MessageFetcher getStatDataAction() {
		return new StatsFetcher();
	}

	public static MessageFetcher getTotalScoreStatAction() {
		return new StatsFetcher();
	}

	public static MessageFetcher getScoreListAction() {
		return new MatchScoreInfoLoader();
	}

	public static MessageFetcher getScorecardAction() {
		return new MatchScoreLoader();
	}

	/** Deletes a round's scorecard (ending or abandoning it). */
	public static ScorecardDeleter getDeleteScorecardAction() {
		return new ScorecardDeleter();
	}

	public static ScorecardDeleter getAbandonMatchAction() {
		return new ScorecardDeleter();
	}

	/** Courses found by name: (userId, text). */
	public static MessageFetcher getSearchCourseAction() {
		return new CourseQueryLoader();
	}

	public static MessageFetcher getDocDetailAction() {
		return new GetDocDetail();
	}

	public static MessageFetcher getLikeDocAction() {
		return new LikeDoc();
	}

	public static MessageFetcher getCancelLikeDocAction() {
		return new CancelLikeDoc();
	}

	public static MessageFetcher getCommentDocAction() {
		return new CommentDoc();
	}

	public static MessageFetcher getReplyCommentAction() {
		return new ReplyComment();
	}

	public static MessageFetcher getDeleteCommentAction() {
		return new DeleteComment();
	}

	public static MessageFetcher getDeleteReplyAction() {
		return new DeleteReply();
	}

	public static MessageFetcher getDeleteDocAction() {
		return new DeleteDoc();
	}

	public static MessageFetcher getDocReplyListAction() {
		return new ListDocReplies();
	}

	public static MessageFetcher getPublishDocAction() {
		return new BbsReleaseTask();
	}

	public static MessageFetcher getHistoryNewsListAction() {
		return new HistoryNewsLoader();
	}

	public static MessageFetcher getNewsListAction() {
		return new InfoListLoader();
	}

	public static MessageFetcher getNewMessagesAction() {
		return new app.callback.MessageFetcher();
	}

	public static MessageFetcher getReplyStatusAction() {
		return new ReplyStatusChecker();
	}

	public static MessageFetcher getCreateMatchAction() {
		return new CreateMatchRequest();
	}

	public static MessageFetcher getMyMatchesAction() {
		return new MyMatchesRequest();
	}

	public static MessageFetcher getMyTeamsAction() {
		return new MyTeamsRequest();
	}

	public static MessageFetcher getManageTeamsAction() {
		return new ManageTeamsRequest();
	}

	/** A tourist account for this device: (imei, fromOS); the reply holds Id and VooNo. */
	public static MessageFetcher getFirstUseAction() {
		return new FirstUseRequest();
	}

	/** The nines of the player's course: (playerId, courseId). */
	public static MessageFetcher getBranchListAction() {
		return new BranchListLoader();
	}

	/** The nines of a course for a team match or record: (playerId, courseId). */
	public static MessageFetcher getHoleListAction() {
		return new BranchListLoader();
	}

	public static MessageFetcher getCourseBranchAction() {
		return new BranchListLoader();
	}

	/** The team's info: (teamId). */
	public static MessageFetcher getTeamInfoAction() {
		return new TeamGetTeamInfoAction();
	}

	/** The team's join requests: (teamId, playerId). */
	public static MessageFetcher getTeamJoinListAction() {
		return new TeamGetJoinListAction();
	}

	/** Teams to join: (playerId, mode, anchor teamId). */
	public static MessageFetcher getTeamListAction() {
		return new TeamJoinTeamAction();
	}

	public static MessageFetcher getSearchTeamAction() {
		return new TeamSearchTeamAction();
	}

	public static MessageFetcher getJoinTeamAction() {
		return new TeamSubmitJoinTeamAction();
	}

	/** (playerId) gives the player's NFC club sets; (teamId, playerId) the team's members. */
	public static MessageFetcher getClubsSetOrMemberListAction() {
		return (context, listener, params) -> (params.length == 1 ? new ClubSetListFetcher() : new TeamMemberListAction()).getMessage(context, listener, params);
	}

	public static MessageFetcher getTeamMemberAction() {
		return new TeamMemberListAction();
	}

	public static MessageFetcher getRemoveTeamAction() {
		return new TeamMoreDisAction();
	}

	public static MessageFetcher getQuitTeamAction() {
		return new TeamMoreQuitAction();
	}

	public static MessageFetcher getEditTeamInfoAction() {
		return new TeamMoreEditTeamAction();
	}

	public static MessageFetcher getUpdateNicknameAction() {
		return new TeamMoreUpdateNicknameAction();
	}

	/** The silent re-login with the stored phone and password: (imei, mobile, password, ""). */
	public static MessageFetcher getLoginAction() {
		return new LoginRequest();
	}

	/** The login with the stored WeChat UnionId: (unionId, "1", imei). */
	public static MessageFetcher getWxLoginAction() {
		return new WxLoginRequest();
	}

	/** Removes a team match: (teamId, playerId, matchId). */
	public static MessageFetcher getRemoveMatchAction() {
		return new TeamRmTeamMatchAction();
	}

	/** A live player's scorecard. */
	public static MessageFetcher getLiveScorecardAction() {
		return new LiveTrackScoreAction();
	}

	public static MessageFetcher getLiveScorecardPageAction() {
		return new LiveTrackShareAction();
	}

	/** The live tournaments: (playerId). */
	public static MessageFetcher getLiveMatchListAction() {
		return new VooMGetLiveMatchsAction();
	}

	/** One live tournament's room info: (matchId). */
	public static MessageFetcher getLiveMatchRoomInfoAction() {
		return new VooMGetLiveMatchInfoAction();
	}

	/** A live tournament's players by round: (matchId). */
	public static MessageFetcher getLiveMatchPlayersAction() {
		return new MatchRoomMemberListAction();
	}

	/** A live player's career figures: (playerId, matchId). */
	public static MessageFetcher getLivePlayerCareerAction() {
		return new LiveTrackPlayerCareerAction();
	}

	/** A team's matches: (teamId, playerId). */
	public static MessageFetcher getTeamMatchListAction() {
		return new TeamGetTeamMatchsAction();
	}

	/** Create a team: the 8 values of teamCreateKeys → the raw reply. */
	public static MessageFetcher getCreateTeamAction() {
		return new TeamCreateTeamAction();
	}

	/** End a team match: (playerId, teamId, matchId) → Boolean. */
	public static MessageFetcher getEndTeamMatchAction() {
		return new TeamMatchEndAction();
	}

	/** End a team match on a date: (playerId, teamId, matchId, yyyyMMdd) → Boolean. */
	public static MessageFetcher getEndTeamMatchOnDateAction() {
		return new TeamMatchEndAction();
	}
}
