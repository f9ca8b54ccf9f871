/*
 * Loads a team's roster for the current player and turns it into view callbacks, then hands the
 * loaded data to a second screen. The three-argument constructor reads the team id and name from
 * the hosting Activity's intent, so its Context must be an Activity. doGetTeamMeber fetches the
 * list asynchronously, and handleList splits it into ordinary members and one leader, records the
 * leader id, and tells the view whether to show the menu and whether the player belongs to the
 * team. doStartActivity forwards the team id, the sorted member list and the leader id, so those
 * are only filled after a load has completed.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

public class TeamMemberPresenterImpl implements ITeamMemberPresenter{

    ITeamMemberView iTeamMemberView;
    private Context mContext;
    private String mTeamId,mLeaderId,mPlayerId,mTeamName;
    private boolean isMember;
    List<TeamMemberBean> memberList;

    /**
     * Sets only the view; context, team id, team name and player id all stay null with this
     * constructor.
     */
    public TeamMemberPresenterImpl(ITeamMemberView iTeamMemberView){
        this.iTeamMemberView= iTeamMemberView;
    }

    public TeamMemberPresenterImpl(ITeamMemberView iTeamMemberView,Context mContext,String playerId){

        this.iTeamMemberView= iTeamMemberView;
        this.mPlayerId=playerId;
        this.mContext=mContext;
        initData();
    }

    private void initData(){

        mTeamId =((Activity)mContext).getIntent().getStringExtra("teamid");
        mTeamName =((Activity)mContext).getIntent().getStringExtra("teamname");
    }

    public String doGetTeam(){
        return mTeamName;
    }

    public void doGetTeamMeber(){

        ActionRegistry.getClubsSetOrMemberListAction().getMessage(mContext, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // A null result is the only failure case here, and the view receives that null in
                // onLoadFailed.
                if(obj!=null){
                    handleList((List<TeamMemberBean>)obj);
                } else{
                    iTeamMemberView.onLoadFailed(obj);
                }
            }
        },mTeamId, mPlayerId);
    }

    public void doStartActivity(Class<?> tClass){

        Intent intent=new Intent(mContext,tClass);
        intent.putExtra("teamid", mTeamId);

        // memberList is null until the first load finishes; sorting is in place, so the
        // presenter's own list keeps the new order too.
        if(memberList !=null) {
            Collections.sort(memberList, new TeamMemberComparator());
        }
        intent.putExtra("member", (Serializable) memberList);

        intent.putExtra("leaderid", mLeaderId);
        ((Activity)mContext).startActivity(intent);

    }

    private void handleList(List<TeamMemberBean> list){

        TeamMemberBean teamLeaderBean=null;
        // Each load builds a fresh list, so members from an earlier load do not accumulate.
        memberList=new ArrayList<>();
        for(TeamMemberBean tmpBean:list){
            if(tmpBean.PlayerId.equals(mPlayerId)){
                isMember=true;
            }
            // Identity 1 marks an ordinary member; any other value is taken as the leader, and if
            // several entries qualify the last one wins.
            if(tmpBean.Identity==1){
                memberList.add(tmpBean);
            }else{
                teamLeaderBean=tmpBean;
            }
        }
        iTeamMemberView.onGetListData(memberList);
        if(teamLeaderBean!=null) {
            iTeamMemberView.onGetTeamLeader(teamLeaderBean);
        }

        // With no leader entry the id becomes null, so equals fails and the menu is hidden, as it
        // is for any non-leader.
        mLeaderId=teamLeaderBean!=null?teamLeaderBean.PlayerId:null;
        if(mPlayerId.equals(mLeaderId)) {
            iTeamMemberView.onMenuVisibility(View.VISIBLE,0);
        }else{
            iTeamMemberView.onMenuVisibility(View.GONE,0);
        }

        // A player not found in the list gets the dialog.
        if(!isMember){
            iTeamMemberView.onLoadDialog();
        }
        // Cleared so the next load decides membership from scratch.
        isMember=false;
    }

    public String getTeamId(){
        return this.mTeamId;
    }

}
