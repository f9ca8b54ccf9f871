/*
 * Wraps the friend-related HTTP endpoints. Each public method builds a JSON body with
 * JsonRequestBuilder.buildRequest from a key set in ApiParamKeys, its string arguments and the tag
 * field, posts it through NetWorkManager to pathPrefix plus an endpoint name, and has the reply
 * parsed into a result class handed to the caller's NetworkCallback. The methods return nothing
 * and share only tag and pathPrefix, so they can be called in any order. A shared instance comes
 * from getDefault, backed by the nested InstanceHolder.
 */
package app.friend;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetCourseList;
import com.caldelio.helper.im.beans.ResultGetMyFriends;
import com.caldelio.helper.im.beans.ResultGetProvList;
import com.caldelio.helper.im.beans.ResultGetRankList;
import com.caldelio.helper.im.beans.ResultGetScoreCardList;
import com.caldelio.helper.im.beans.ResultSearchStrangers;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

public class FriendApi implements ApiParamKeys {
    /**
     * Passed as the tag argument of every buildRequest call here; being a public mutable field,
     * changing it on the shared instance alters every later request made through that instance.
     */
    public String tag = "Friend";
    /**
     * Prepended to each endpoint name, e.g. "friend/" + "getRankList" gives "friend/getRankList";
     * without its trailing slash every path would be joined with no separator.
     */
    public String pathPrefix = "friend/";

    /**
     * Public, so callers can create instances apart from the shared one, each with its own tag and
     * pathPrefix.
     */
    public FriendApi() {
    }

    /**
     * Returns the instance held by InstanceHolder, which is created when that class is first
     * initialized; the JVM runs that initialization once, under its class-initialization lock.
     */
    public static FriendApi getDefault() {
        return InstanceHolder.getInstance();
    }

    /**
     * Every request method follows these steps and returns at once; the parsed reply, here a
     * single Friend, arrives later through callback.
     */
    public void searchFriends(NetworkCallback<Friend> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendMobileKeys, params, tag);
        NetWorkManager.path(pathPrefix + "searchFriends")
                .postJson(jsonStr)
                .execute(Friend.class, callback);
    }

    public void getFriendInfo(NetworkCallback<Friend> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getFriendInfo")
                .postJson(jsonStr)
                .execute(Friend.class, callback);
    }

    /**
     * Unlike searchFriends and getFriendInfo, the body is built from relationKeys and the reply is
     * a ResultGetMyFriends wrapper rather than one Friend.
     */
    public void getMyFriends(NetworkCallback<ResultGetMyFriends> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(relationKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getMyFriends")
                .postJson(jsonStr)
                .execute(ResultGetMyFriends.class, callback);

    }

    public void removeFriend(NetworkCallback<ResultSuccess> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendRemoveKeys, params, tag);
        NetWorkManager.path(pathPrefix + "removeFriend")
                .postJson(jsonStr)
                .execute(ResultSuccess.class, callback);

    }

    public void searchStrangers(NetworkCallback<ResultSearchStrangers> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(scoreRangeKeys, params, tag);
        NetWorkManager.path(pathPrefix + "searchStrangers")
                .postJson(jsonStr)
                .execute(ResultSearchStrangers.class, callback);

    }

    /**
     * The reply is parsed with the same ResultSearchStrangers class that searchStrangers uses, so
     * callback must accept that type.
     */
    public void askMyPermission(NetworkCallback<ResultSearchStrangers> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(userPlainKeys, params, tag);
        NetWorkManager.path(pathPrefix + "askMyPromission")
                .postJson(jsonStr)
                .execute(ResultSearchStrangers.class, callback);

    }

    public void sendMessage(NetworkCallback<ResultSuccess> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendMessageKeys, params, tag);
        NetWorkManager.path(pathPrefix + "sendMessage")
                .postJson(jsonStr)
                .execute(ResultSuccess.class, callback);

    }

    public void requestFriend(NetworkCallback<ResultSuccess> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendPassKeys, params, tag);
        NetWorkManager.path(pathPrefix + "requestFriend")
                .postJson(jsonStr)
                .execute(ResultSuccess.class, callback);

    }

    public void checkFriend(NetworkCallback<ResultSuccess> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendAgreeKeys, params, tag);
        NetWorkManager.path(pathPrefix + "checkFriend")
                .postJson(jsonStr)
                .execute(ResultSuccess.class, callback);

    }

    public void addRemark(NetworkCallback<ResultSuccess> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendRemarkKeys, params, tag);
        NetWorkManager.path(pathPrefix + "addRemark")
                .postJson(jsonStr)
                .execute(ResultSuccess.class, callback);

    }

    /**
     * This and the list methods after it post JSON under the same friend/ prefix, each pairing its
     * own key set with its own result class.
     */
    public void getRankList(NetworkCallback<ResultGetRankList> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(userFeatureKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getRankList")
                .postJson(jsonStr)
                .execute(ResultGetRankList.class, callback);

    }

    public void getScoreCardList(NetworkCallback<ResultGetScoreCardList> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(friendStatusKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getScoreCardList")
                .postJson(jsonStr)
                .execute(ResultGetScoreCardList.class, callback);

    }

    public void getProvList(NetworkCallback<ResultGetProvList> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(userSettingKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getProvList")
                .postJson(jsonStr)
                .execute(ResultGetProvList.class, callback);
    }

    public void getCourseList(NetworkCallback<ResultGetCourseList> callback, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(provinceKeys, params, tag);
        NetWorkManager.path(pathPrefix + "getCourseList")
                .postJson(jsonStr)
                .execute(ResultGetCourseList.class, callback);
    }

    /**
     * Holds the eagerly created instance; since instance is public and not final, assigning to it
     * changes what getDefault returns from then on.
     */
    public static class InstanceHolder {
        public static FriendApi instance = new FriendApi();

        public static FriendApi getInstance() {
            return instance;
        }

    }
}
