package app.util;

import com.tendcloud.tenddata.TCAgent;

import app.ble.VersionChecker;
import app.callback2.MessageFetcher;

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
}
