/*
 * Implements IRecord for group matches. change reuses over with a null match, and goPage asks
 * MatchInfoRequest for match info with the given args. over sends a status-change request and logs
 * an event. upload strips zero scores, and players left with none, from
 * SerializeUtils.deepCopy(data), and sends that result to RecordUploader rather than data itself.
 */
package com.caldelio.helper.play.record.impl;

import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.play.record.abs.IRecord;
import com.caldelio.helper.utils.SerializeUtils;

import java.util.Iterator;

import app.api.ChangeMatchStatusRequest;
import app.api.MatchInfoRequest;
import app.api.RecordUploader;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

public class GroupRecordImpl implements IRecord<ResultGroupMatch> {
    @Override
    public void change(LoadingOverListener listener, String[] args) {
        // change has no match of its own, so it passes null and gets exactly the same
        // status-change request and event log as over.
        over(listener, null, args);
    }

    @Override
    public void goPage(LoadingOverListener listener, String[] args) {
        MatchInfoRequest.getInstance().fetchMatchInfo(listener, args);
    }

    @Override
    public void cache(ResultGroupMatch t) {

    }

    @Override
    public void over(LoadingOverListener listener, ResultGroupMatch match, String[] args) {
        ChangeMatchStatusRequest.getInstance().getMessage(null, listener, args);
        // The event code is a fixed string, sent with a null second argument.
        ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.8");
    }

    @Override
    public void upload(LoadingOverListener listener, ResultGroupMatch data) {
        ResultGroupMatch uploadCopy = SerializeUtils.deepCopy(data);
        Iterator<ResultGroupPlayer> playerIterator = uploadCopy.Scores.iterator();
        while (playerIterator.hasNext()) {
            ResultGroupPlayer player = playerIterator.next();
            Iterator<ResultGroupScore> scoreIterator = player.ScorecardList.iterator();
            while (scoreIterator.hasNext()) {
                // Removing through the iterator lets entries be dropped while walking the list.
                // For example, a card of [4, 0, 5] becomes [4, 5], and a card of [0, 0] becomes
                // empty, so its player is dropped below.
                if (scoreIterator.next().Score == 0) {
                    scoreIterator.remove(); // 安全移除
                }
            }
            // 若移除后球员成绩单为空，也删除这个球员
            if (player.ScorecardList.isEmpty()) {
                playerIterator.remove();
            }
        }
        // RecordUploader reports back through the same listener that upload received.
        RecordUploader.getInstance().uploadRecord(uploadCopy, listener);
    }
}
