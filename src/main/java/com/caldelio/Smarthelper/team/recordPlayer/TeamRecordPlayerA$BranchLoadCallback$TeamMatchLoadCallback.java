/*
 * Handles the team-match load result that follows a successful course load. It dismisses the
 * owner's progress dialog and clears the owner's recordBean player list. If the result holds at
 * least one match, it may first cache the chosen member's id, icon and nickname under keys built
 * from the match id. It then refreshes the recording banner and opens the track screen with the
 * first match and the owner's branch, player and course values. Any other result ends with a short
 * toast.
 */
package com.caldelio.Smarthelper.team.recordPlayer;

import android.content.Intent;
import android.widget.Toast;

import com.caldelio.Smarthelper.team.match.record.TeamMatchRecordTrackA;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatchBean;

import app.callback2.LoadingOverListener;

public class TeamRecordPlayerA$BranchLoadCallback$TeamMatchLoadCallback implements LoadingOverListener {
                /**
                 * Enclosing branch callback; its owner activity, saveRecording flag and member
                 * position drive every step of this handler.
                 */
                public final TeamRecordPlayerA$BranchLoadCallback branchLoad;

                public TeamRecordPlayerA$BranchLoadCallback$TeamMatchLoadCallback(TeamRecordPlayerA$BranchLoadCallback refer) {
                  this.branchLoad = refer;
                }

                @Override
                public void loadingOver(Object object) {
                    if (branchLoad.owner.progressDialog != null) {
                        branchLoad.owner.progressDialog.dismiss();
                    }
                    // Cleared on both outcomes, so the next row tap or banner tap starts from an
                    // empty player list.
                    branchLoad.owner.recordBean.Players.clear();
                    ResultTeamMatchBean result = (ResultTeamMatchBean) object;
                    // 跳转追踪页
                    if (result != null && result.Match.size() >= 1) {
                        // True for a tap on a member row and false for the recording banner, which
                        // already works from the cached id, so nothing is rewritten then.
                        if (branchLoad.saveRecording) {
                            // 保存正在记录的球员信息
                            branchLoad.owner.mVooCache.put(branchLoad.owner.matchId + "recordingId",
                                branchLoad.owner.members.get(branchLoad.position).PlayerId);
                            branchLoad.owner.mVooCache.put(branchLoad.owner.matchId + "recordingImage",
                                branchLoad.owner.members.get(branchLoad.position).Icon);
                            branchLoad.owner.mVooCache.put(branchLoad.owner.matchId + "recordingName",
                                branchLoad.owner.members.get(branchLoad.position).Nickname);
                        }
                        // Runs before the track screen starts, so the banner already shows the
                        // player just saved when the user returns here.
                        branchLoad.owner.showRecordingInfo();
                        Intent intent = new Intent(branchLoad.owner, TeamMatchRecordTrackA.class);
                        intent.putExtra("out", branchLoad.owner.outBranchId);
                        intent.putExtra("in", branchLoad.owner.inBranchId);
                        intent.putExtra("playerid", branchLoad.owner.player.Id);
                        intent.putExtra("coursename", branchLoad.owner.courseName);
                        // Only the first match of the result is passed on.
                        intent.putExtra("teammatch", result.Match.get(0));
                        branchLoad.owner.startActivity(intent);
                    } else {
                        if (branchLoad.owner.progressDialog != null) {
                            branchLoad.owner.progressDialog.dismiss();
                        }
                        Toast.makeText(branchLoad.owner, 2131821005, Toast.LENGTH_SHORT).show();
                    }
                }
}
