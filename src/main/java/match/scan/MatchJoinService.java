package match.scan;

import app.download.StringConverter;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.config.AppConfig;

import com.lzy.okgo.OkGo;

import io.reactivex.Observable;

import network.adapter.ObservableCallAdapter;

public class MatchJoinService implements ApiParamKeys {
	
	
	public static MatchJoinService instance;

	/**
	 * Created on the first call and reused after that.
	 */
	public static MatchJoinService getInstance() {
		if (instance == null) {
			instance = new MatchJoinService();
		}
		return instance;
	}

	/**
	 * The values are matched by position to playerMatchKeys; callers pass the player id, then
	 * the match id. The same body is both signed into the URL and posted.
	 */
	public Observable<String> joinMatch(String...strings) {
		String requestBody = JsonRequestBuilder.buildRequest(playerMatchKeys, strings, "Match");
		return OkGo.<String>post(CommonUtils.buildSignedUrl(requestBody, AppConfig.getApiBaseUrl() + "group/joinMatch")).upJson(requestBody).converter(new StringConverter()).adapt(new ObservableCallAdapter<>());
	}
}
