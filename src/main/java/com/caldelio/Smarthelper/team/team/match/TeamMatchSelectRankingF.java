/*
 * Shows captains a ranking-type chooser and shows other members a separate panel, based on the
 * host's isCaptain flag. Choosing the hole-select option swaps in TeamMatchClearRankingSetF with
 * SET set to "select", and both options enable the ranking button. Pressing the button sends a
 * full-hole ranking request with StatType "1". On "SUC" the fragment is replaced with
 * TeamMatchTotalRankingF.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseTeamFragment;

import app.callback2.LoadingOverListener;

public class TeamMatchSelectRankingF extends BaseTeamFragment implements View.OnClickListener{

    private RelativeLayout rl_team_select_ranking;
    private RelativeLayout rl_team_ranking_member;
    private Button btn_team_select_ranking;
    private RadioGroup radiogroup_select_ranking;
    private TeamMTeamMatchInfoA mActivity;
    public TeamMatchSelectRankingF(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be TeamMTeamMatchInfoA; its isCaptain flag, mInfo and fragment manager are
        // all used below.
        mActivity = (TeamMTeamMatchInfoA) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters come from the container when
        // the fragment is attached.
        View view = inflater.inflate(R.layout.team_select_ranking,null);
        rl_team_select_ranking = (RelativeLayout) view.findViewById(R.id.rl_team_select_ranking);
        rl_team_ranking_member = (RelativeLayout) view.findViewById(R.id.rl_team_ranking_member);
        btn_team_select_ranking = (Button) view.findViewById(R.id.btn_team_select_ranking);
        radiogroup_select_ranking = (RadioGroup) view.findViewById(R.id.radiogroup_select_ranking);
        // Only captains see the chooser and the button; members see the other panel instead.
        if(mActivity.isCaptain){
            rl_team_select_ranking.setVisibility(View.VISIBLE);
            rl_team_ranking_member.setVisibility(View.GONE);
        }else{
            rl_team_select_ranking.setVisibility(View.GONE);
            rl_team_ranking_member.setVisibility(View.VISIBLE);
        }
        btn_team_select_ranking.setOnClickListener(this);

        radiogroup_select_ranking.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two listed radio ids are handled; any other checked id leaves the
                // button unchanged.
                switch (checkedId){
                    //选洞
                    case R.id.team_select_rank_select:
                    {
                        FragmentTransaction fragmentTrans = mActivity.getSupportFragmentManager().beginTransaction();
                        Fragment newFragment;
                        newFragment = new TeamMatchClearRankingSetF();
                        Bundle bundle = new Bundle();
                        bundle.putString("SET", "select");
                        newFragment.setArguments(bundle);
                        fragmentTrans.replace(R.id.fl_team_main_match_info_b_rank, newFragment);
                        fragmentTrans.commit();
                    }
                    //不 break，接着设置按钮
                    //全洞
                    case R.id.team_select_rank_all:
                        btn_team_select_ranking.setBackgroundResource(R.drawable.btn_send);
                        btn_team_select_ranking.setEnabled(true);
                        btn_team_select_ranking.setText(R.string.T_total_btn);
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Full-hole ranking: StatType "1" with no removed holes, for the match and team held by
        // the host.
        RequestTeamMatchCal param = new RequestTeamMatchCal();
        param.MatchId = mActivity.mInfo.MatchId;
        param.TeamId = mActivity.mInfo.TeamId;
        param.StatType = "1";
        param.RemoveHoles = "";
        param.PlayerId = mPlayer.Id;
        new TeamMatchSetRankAction().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // TeamMatchSetRankAction passes either "SUC" or null; null fails the equals check,
                // so a failed request leaves this screen in place.
                if("SUC".equals((String) result)){
                    FragmentTransaction fragmentTrans = mActivity.getSupportFragmentManager().beginTransaction();
                    Fragment newFragment;
                    newFragment = new TeamMatchTotalRankingF();
                    Bundle bundle = new Bundle();
                    bundle.putString("TOTAL", "rank");
                    newFragment.setArguments(bundle);
                    fragmentTrans.replace(R.id.fl_team_main_match_info_b_rank, newFragment);
                    fragmentTrans.commit();
                }
            }
        },param);
    }
    /**
     * Static accessors give outside code the host activity and the ranking button of a given
     * instance.
     */
    public static TeamMTeamMatchInfoA getMainActivity(TeamMatchSelectRankingF fragment) {
        return fragment.mActivity;
    }

    public static Button getSelectButton(TeamMatchSelectRankingF fragment){
        return fragment.btn_team_select_ranking;
    }
}
