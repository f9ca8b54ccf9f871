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

import app.ads.AdLoader;
import app.ble.VersionChecker;
import app.callback2.MessageFetcher;
import app.team.score.MyMatchesRequest;
import app.team.score.MyTeamsRequest;
import team.ui.CreateMatchRequest;
import team.ui.ManageTeamsRequest;

/**
 * The request "actions" the screens send through: each getter gives the request class whose keys, arguments and
 * result its callers use.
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

	/** The current app version: ("5", version code, channel, imei). */
	public static MessageFetcher getRankingAction() {
		return new VersionChecker();
	}

	/** My teams: (playerId) → List of TeamMyTeamBean. */
	public static MessageFetcher getMyTeamsAction() {
		return new MyTeamsRequest();
	}

	/** My team matches: (playerId) → List of TeamMyMatchBean. */
	public static MessageFetcher getMyMatchesAction() {
		return new MyMatchesRequest();
	}

	/** The ad banner: (playerId, mobile) → the raw reply. */
	public static MessageFetcher getMediaActionAlt() {
		return new AdLoader();
	}

	/** The firmware version check: ("5", version, channel, imei). */
	public static MessageFetcher getSubmitJoinTeamAction() {
		return new VersionChecker();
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

	/** The teams a player leads: (playerId) → List of TeamMyTeamBean. */
	public static MessageFetcher getFriendsAction() {
		return new ManageTeamsRequest();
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
