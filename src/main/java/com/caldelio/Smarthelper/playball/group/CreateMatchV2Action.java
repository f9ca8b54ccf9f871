/*
 * Creates a multiplayer match in two server steps: first obtain a match id through MatchIdRequest,
 * then register the other players under that id with group/addMatchPlayersNew. Both steps report
 * through the single Callback. onSuccess gets the match id, and onFailure gets a user-facing
 * message. The second request is skipped when the user is the only player.
 */
package com.caldelio.Smarthelper.playball.group;

import android.content.Context;

import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import app.api.MatchIdRequest;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * 创建多人比赛：向服务器取得比赛 id，再把其他球员加入比赛（group/getMatchId, group/addMatchPlayersNew）。
 */
public class CreateMatchV2Action {

    public interface Callback {
        void onSuccess(String matchId);

        void onFailure(String errorMsg);
    }

    /**
     * players may hold the user; everyone else is added to the new match. A player with no id is a guest known by
     * name only.
     */
    public void execute(final Context context, final String userId, String courseId, String courseName,
                        String outBranchId, String outBranchName, String inBranchId, String inBranchName,
                        int recordType, final List<Players> players, final Callback callback) {
        // The course, both nines and the record type go to the id request as strings, so
        // recordType is converted with String.valueOf.
        MatchIdRequest.getInstance().getMessage(context, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // A null result means no id was obtained; the result's toString is otherwise used
                // as the match id.
                if (result == null) {
                    callback.onFailure("创建比赛失败");
                    return;
                }
                addPlayers(context, userId, result.toString(), players, callback);
            }
        }, userId, courseId, courseName, outBranchId, outBranchName, inBranchId, inBranchName, String.valueOf(recordType));
    }

    private void addPlayers(Context context, String userId, final String matchId, List<Players> players, final Callback callback) {
        JsonArray others = new JsonArray();
        for (Players p : players) {
            // The user is recognised by id and left out, because the match was already created for
            // the user.
            if (p.Id != null && p.Id.equals(userId)) continue;
            JsonObject o = new JsonObject();
            // A guest with no id is sent with an empty Id and is known only by its Name.
            o.addProperty("Id", p.Id == null ? "" : p.Id);
            o.addProperty("Name", p.Name);
            others.add(o);
        }
        // When nobody but the user is left, the match is already complete and succeeds without a
        // second request.
        if (others.size() == 0) {
            callback.onSuccess(matchId);
            return;
        }
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", matchId);
        match.addProperty("UserId", userId);
        match.add("Players", others);
        JsonObject body = new JsonObject();
        body.add("Match", match);
        // The body has the form {"Match":{"MatchId","UserId","Players":[{"Id","Name"}]}}.
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "group/addMatchPlayersNew", body.toString(), new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // The reply is read as text: "SUC" anywhere means success, and is checked before
                // "ERR.24", which is reported as the match being full; any other reply, or none,
                // means the players could not be added.
                if (info != null && info.contains("SUC")) {
                    callback.onSuccess(matchId);
                } else if (info != null && info.contains("ERR.24")) {
                    callback.onFailure("参赛人数已满");
                } else {
                    callback.onFailure("添加球员失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure reports a network message instead of the server's text.
                callback.onFailure("网络连接失败，请稍后重试");
            }
        });
    }
}
