/*
 * Receives the branch list for the chosen course and writes its holes and clubs to the local
 * branch cache. It then creates the team-match action, whose result goes to TeamMatchLoadCallback.
 * saveRecording and position are not used here and are only carried for that next callback. On a
 * null result or missing holes the chain stops, and only the progress dialog is dismissed.
 */
package com.caldelio.Smarthelper.team.recordPlayer;

import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;

import app.callback2.LoadingOverListener;
import app.team.TeamRecordPlayerAction;

public class TeamRecordPlayerA$BranchLoadCallback implements LoadingOverListener {
        public final TeamRecordPlayerA owner;
        /**
         * True when the chain began from a member row, telling the next callback to cache that
         * player.
         */
        public final boolean saveRecording;
        /**
         * Index into owner.members of the player being recorded.
         */
        public final int position;

        public TeamRecordPlayerA$BranchLoadCallback(TeamRecordPlayerA owner, boolean saveRecording, int position) {
            this.owner = owner;
            this.saveRecording = saveRecording;
            this.position = position;
        }

            @Override
            public void loadingOver(Object object) {
                ResultBranchList result = (ResultBranchList) object;
                if (result != null && result.Holes != null) {
                    // A copy holding only Result and Holes, since writeLocalBranch takes the clubs
                    // as a separate list.
                    ResultBranchList cPass = new ResultBranchList();
                    cPass.Result = result.Result;
                    cPass.Holes = result.Holes;
                    ArrayList<Clubs> sPass = new ArrayList<>(result.Clubs.size());
                    sPass.addAll(result.Clubs);
                    // 保存本地缓存球场信息
                    BranchCacheHelper.newInstance()
                        .writeLocalBranch(cPass, sPass, result.courseId);
                    // The action is created and not kept; its result reaches
                    // TeamMatchLoadCallback, which holds this callback for its state.
                    new TeamRecordPlayerAction(owner, owner.recordBean,
                        new TeamRecordPlayerA$BranchLoadCallback$TeamMatchLoadCallback(this));
                } else {
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                    }
                }
            }
}
