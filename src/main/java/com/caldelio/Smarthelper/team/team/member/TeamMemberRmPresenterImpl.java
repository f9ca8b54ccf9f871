/*
 * Presenter for the member-removal screen. doStart must run first: it reads the team id, leader id
 * and member list that TeamMemberPresenterImpl.doStartActivity puts in the launching intent, and
 * shows the list. doRemoveMember turns the chosen members into a request for TeamMemberRmAction
 * and, on success, removes them from the local list and shows it again. doChangeLeader and
 * doSetBtnStatus pass their results straight through to the view.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.app.Activity;
import android.content.Context;

import com.caldelio.Smarthelper.team.team.member.bean.RequestTeamMemberRmBean;
import com.caldelio.Smarthelper.team.team.member.bean.RequestTeamMemberRmSubBean;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

public class TeamMemberRmPresenterImpl implements ITeamMemberRemovePresenter {

    ITeamMemberView iTeamMemberView;
    List<TeamMemberBean> memberList;
    private Context mContext;
    private String mTeamId,mLeaderId;

    public TeamMemberRmPresenterImpl(ITeamMemberView iTeamMemberView){
        this.iTeamMemberView= iTeamMemberView;
    }

    public TeamMemberRmPresenterImpl(ITeamMemberView iTeamMemberView,Context context){
        this.iTeamMemberView= iTeamMemberView;
        mContext=context;
    }
    /**
     * Replaces the list reference only; the view is not refreshed here.
     */
    public void resetData(List<TeamMemberBean> list){
        memberList=list;
    }
    public void doGetTeamMeber(){

    }

    /**
     * listdata must hold TeamMemberBean elements, since the loop casts it without checking.
     */
    public void doRemoveMember(final List<?> listdata){

        RequestTeamMemberRmBean requestTeamMemberRmBean=new RequestTeamMemberRmBean();
        // Team and leader ids come from doStart and are null if it has not run.
        requestTeamMemberRmBean.LeaderId=mLeaderId;
        requestTeamMemberRmBean.TeamId=mTeamId;
        requestTeamMemberRmBean.PlayerList=new ArrayList<>();


        for (TeamMemberBean tmpBean:(List<TeamMemberBean>)listdata) {

            // Only each member's player id goes into the request.
            RequestTeamMemberRmSubBean requestTeamMemberRmSubBean=new RequestTeamMemberRmSubBean(tmpBean.PlayerId);
            requestTeamMemberRmBean.PlayerList.add(requestTeamMemberRmSubBean);
        }

        new TeamMemberRmAction(mContext,requestTeamMemberRmBean,new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if(obj==null){
                    // removeAll matches by equals, so it drops the selected bean objects, or beans
                    // that compare equal to them, before the list is redisplayed.
                    memberList.removeAll(listdata);
                    handleList(memberList);
                }else {
                    iTeamMemberView.onLoadFailed(obj);
                }
            }
        });
    }
    /**
     * Sends the team id, current leader and new player id; success reaches the view as
     * onGetTeamLeader(null).
     */
    public void doChangeLeader(String playerId){

        new TeamMemberLeaderChangeAction().getMessage(mContext, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if(obj==null){
                    iTeamMemberView.onGetTeamLeader(null);
                }else{
                    iTeamMemberView.onLoadFailed(obj);
                }
            }
        },mTeamId,mLeaderId,playerId);

    }
    private void handleList(List<TeamMemberBean> list){

        iTeamMemberView.onGetListData(list);
    }
    public void doStart(){
        Activity act=(Activity)mContext;
        mTeamId=act.getIntent().getStringExtra("teamid");
        mLeaderId=act.getIntent().getStringExtra("leaderid");
        // The member list is an unchecked cast of the serialized extra and is null if the extra is
        // absent.
        memberList= (List<TeamMemberBean>)act.getIntent().getSerializableExtra("member");
        handleList(memberList);
    }

    /**
     * Reuses onMenuVisibility to carry a text color and a clickable flag (0 or 1) instead of a
     * visibility value.
     */
    public void doSetBtnStatus(int btnTxtColor,int clickableFlag){
        iTeamMemberView.onMenuVisibility(btnTxtColor,clickableFlag);
    }

}
