/*
 * Lets the user pick exactly six holes to drop from a match ranking, either by tapping holes or by
 * a random draw, and then sends that choice to the server. Holes 0 to 8 are the front block,
 * tagged out, and they are always shown when holes exist; holes 9 to 17 are the back block, tagged
 * in, and they are shown only when an in-branch name exists. removeStrList holds one key per hole,
 * in the same order as holes. The picked keys and their checked views live in the static
 * HoleListHolder and TextViewListHolder lists, and onCreate clears both. A successful submit
 * replaces this fragment with TeamMatchClearRankingF.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseTeamFragment;
import com.caldelio.Smarthelper.team.watchscore.beans.CardPar;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.Smarthelper.team.watchscore.beans.RuntimeCardScore;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.callback2.LoadingOverListener;

public class TeamMatchClearRankingSetF extends BaseTeamFragment implements View.OnClickListener {
    View view;
    /**
     * The exact number of holes to remove: submit is refused until this many are picked, taps
     * beyond it are ignored, and a random draw picks this many.
     */
    private static final int SelectNum = 6;
    private static final String IN = "in";
    private static final String OUT = "out";
    /**
     * Taken from RuntimeResult.Pars; index 0..8 is the out block and 9..17 the in block, and
     * SelectListener uses the same indexes.
     */
    List<CardPar> holes;
    /**
     * Parallel to holes: entry i is the key "FairwayId,FairwayName,out" or "...,in" for hole i,
     * and these keys are what get submitted.
     */
    List<String> removeStrList;
    LinearLayout tmr_branch1;

    Button tmr_finish_btn;
    private TextView tmr_select;
    private TextView tmr_about_btn;

    ProgressDialog mProgressDialog;
    private TextView tmr_back;

    private TextView act_branch_name1;
    private TextView hole1;
    private TextView hole2;
    private TextView hole3;
    private TextView hole4;
    private TextView hole5;
    private TextView hole6;
    private TextView hole7;
    private TextView hole8;
    private TextView hole9;

    LinearLayout tmr_branch2;

    private TextView act_branch_name2;
    private TextView hole10;
    private TextView hole11;
    private TextView hole12;
    private TextView hole13;
    private TextView hole14;
    private TextView hole15;
    private TextView hole16;
    private TextView hole17;
    private TextView hole18;

    String outName;
    String inName;
    private int checkColor;
    private int unCheckColor;
    private int checkBg;
    private int unCheckBg;

    ResultTeamWSInfo mInfo;

    TeamMTeamMatchInfoA mActivity;

    /**
     * Set by selectRandom and cleared by the next hole tap, so that tap knows to throw away the
     * random keys first.
     */
    boolean isRandom;

    public TeamMatchClearRankingSetF() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be TeamMTeamMatchInfoA, or this cast throws ClassCastException; the back
        // button and submit use it for fragment transactions.
        mActivity = (TeamMTeamMatchInfoA) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act_branch_name1.setText(outName);
        // Listeners are attached here because onCreateView has already found the views by this
        // point; each constructor also writes the hole name into its view.
        if (holes.size() == 0) return;
        hole1.setOnClickListener(new SelectListener(0, OUT, hole1));
        hole2.setOnClickListener(new SelectListener(1, OUT, hole2));
        hole3.setOnClickListener(new SelectListener(2, OUT, hole3));
        hole4.setOnClickListener(new SelectListener(3, OUT, hole4));
        hole5.setOnClickListener(new SelectListener(4, OUT, hole5));
        hole6.setOnClickListener(new SelectListener(5, OUT, hole6));
        hole7.setOnClickListener(new SelectListener(6, OUT, hole7));
        hole8.setOnClickListener(new SelectListener(7, OUT, hole8));
        hole9.setOnClickListener(new SelectListener(8, OUT, hole9));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Match data comes from the host activity, so mInfo and its RuntimeResult must already be
        // loaded when this fragment is created.
        mInfo = ((TeamMTeamMatchInfoA)getActivity()).mInfo;
        RuntimeCardScore score = mInfo.RuntimeResult;
        holes = score.Pars;
        outName = score.OutBranchName;
        inName = score.InBranchName;
        removeStrList = new ArrayList<>();

        // Indexes 0..8 are read below, so a non-empty list must hold at least nine holes.
        if (holes.size() == 0) return;
        for (int i = 0; i < 9; i++) {
            CardPar holeEntity = holes.get(i);
            StringBuilder mStringBuilder = new StringBuilder();
            // For FairwayId 5 and FairwayName "3", the key is "5,3,out".
            mStringBuilder.append(holeEntity.FairwayId).append(',')
                    .append(holeEntity.FairwayName).append(',')
                    .append(OUT);
            removeStrList.add(mStringBuilder.toString());
        }
        setUpColors();

        // These lists are static and shared by every instance, so clearing them here drops picks
        // left over from an earlier visit.
        HoleListHolder.mHolesList.clear();
        TextViewListHolder.mTvList.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.team_select_ranking_pick, container, false);
        tmr_branch1 = (LinearLayout) view.findViewById(R.id.tmr_branch1);
        act_branch_name1 = (TextView) tmr_branch1.findViewById(R.id.act_branch_name1);
        hole1 = (TextView) tmr_branch1.findViewById(R.id.hole1);
        hole2 = (TextView) tmr_branch1.findViewById(R.id.hole2);
        hole3 = (TextView) tmr_branch1.findViewById(R.id.hole3);
        hole4 = (TextView) tmr_branch1.findViewById(R.id.hole4);
        hole5 = (TextView) tmr_branch1.findViewById(R.id.hole5);
        hole6 = (TextView) tmr_branch1.findViewById(R.id.hole6);
        hole7 = (TextView) tmr_branch1.findViewById(R.id.hole7);
        hole8 = (TextView) tmr_branch1.findViewById(R.id.hole8);
        hole9 = (TextView) tmr_branch1.findViewById(R.id.hole9);
        tmr_finish_btn = (Button) view.findViewById(R.id.tmr_finish_btn);
        tmr_select = (TextView) view.findViewById(R.id.tmr_select);
        tmr_about_btn = (TextView) view.findViewById(R.id.tmr_about_btn);
        tmr_back = (TextView) view.findViewById(R.id.tmr_back);
        tmr_back.setOnClickListener(this);
        tmr_finish_btn.setOnClickListener(this);
        tmr_select.setOnClickListener(this);
        tmr_about_btn.setOnClickListener(this);

        if (holes.size() > 0)
            tmr_branch1.setVisibility(View.VISIBLE);
        // The back block appears only when inName is non-null and not "0"; otherwise only
        // front-nine keys exist and random draws come from nine holes.
        if (inName != null && !"0".equals(inName))
            setUpView2();

        return view;
    }

    private void setUpView2() {
        tmr_branch2 = (LinearLayout) view.findViewById(R.id.tmr_branch2);
        tmr_branch2.setVisibility(View.VISIBLE);
        // the back-nine block reuses the same item ids as the front-nine block
        act_branch_name2 = (TextView) tmr_branch2.findViewById(R.id.act_branch_name1);
        hole10 = (TextView) tmr_branch2.findViewById(R.id.hole1);
        hole11 = (TextView) tmr_branch2.findViewById(R.id.hole2);
        hole12 = (TextView) tmr_branch2.findViewById(R.id.hole3);
        hole13 = (TextView) tmr_branch2.findViewById(R.id.hole4);
        hole14 = (TextView) tmr_branch2.findViewById(R.id.hole5);
        hole15 = (TextView) tmr_branch2.findViewById(R.id.hole6);
        hole16 = (TextView) tmr_branch2.findViewById(R.id.hole7);
        hole17 = (TextView) tmr_branch2.findViewById(R.id.hole8);
        hole18 = (TextView) tmr_branch2.findViewById(R.id.hole9);
        act_branch_name2.setText(inName);
        hole10.setOnClickListener(new SelectListener(9, IN, hole10));
        hole11.setOnClickListener(new SelectListener(10, IN, hole11));
        hole12.setOnClickListener(new SelectListener(11, IN, hole12));
        hole13.setOnClickListener(new SelectListener(12, IN, hole13));
        hole14.setOnClickListener(new SelectListener(13, IN, hole14));
        hole15.setOnClickListener(new SelectListener(14, IN, hole15));
        hole16.setOnClickListener(new SelectListener(15, IN, hole16));
        hole17.setOnClickListener(new SelectListener(16, IN, hole17));
        hole18.setOnClickListener(new SelectListener(17, IN, hole18));

        //将里洞数据存如list
        for (int i = 9; i <18; i++) {
            CardPar holeEntity = holes.get(i);
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(holeEntity.FairwayId).append(',')
                    .append(holeEntity.FairwayName).append(',')
                    .append(IN);
            removeStrList.add(mStringBuilder.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tmr_finish_btn:
                // The rapid-click check keeps a double tap from sending the request twice.
                if (!CommonUtils.isRapidClick()) {
                    setMatchType();
                }
                break;
            case R.id.tmr_select:
                selectRandom();
                break;
            case R.id.tmr_about_btn:
                startActivity(new Intent(getActivity(), TeamTMatchCalA.class));
                break;
            case R.id.tmr_back:
            {
                FragmentTransaction fragmentTrans = mActivity.getSupportFragmentManager().beginTransaction();
                Fragment newFragment;
                // The SET argument says which fragment opened this one, and back returns there;
                // any other value commits an empty transaction and the screen stays as it is.
                String type = getArguments().getString("SET");
                if ("total".equals(type)) {
                    newFragment = new TeamMatchTotalRankingF();
                    Bundle bundle = new Bundle();
                    bundle.putString("TOTAL", "clearset");
                    newFragment.setArguments(bundle);
                    fragmentTrans.replace(R.id.fl_team_main_match_info_b_rank, newFragment);
                }
                else if("select".equals(type)) {
                    newFragment = new TeamMatchSelectRankingF();
                    Bundle bundle = new Bundle();
                    bundle.putString("MAIN", "clearset");
                    newFragment.setArguments(bundle);
                    fragmentTrans.replace(R.id.fl_team_main_match_info_b_rank, newFragment);
                }
                fragmentTrans.commit();
                break;
            }
        }
    }

    //改变选中洞样式
    public final class SelectListener implements View.OnClickListener {

        /**
         * The position in both holes and removeStrList for the hole this listener is attached to.
         */
        int index;

        public SelectListener(int index, String flag, TextView tv) {
            this.index = index;
            String holeName = holes.get(index).FairwayName;
            tv.setText(holeName);
        }

        @Override
        public void onClick(View v) {

            TextView tv = (TextView) v;
            // Read before any change, so the same key is added on check and removed on uncheck.
            final String itemKey = removeStrList.get(index);

            // A random draw adds keys but checks no views, so the first manual tap after it starts
            // again from an empty pick list.
            if (isRandom) {
                HoleListHolder.mHolesList.clear();
            }
            // The checked state is read from the text color, so a view counts as picked only while
            // it shows checkColor.
            if (tv.getCurrentTextColor() != checkColor) {
                // Once six are picked, tapping an unchecked hole does nothing until one is
                // unchecked.
                if (holeSize() < SelectNum) {
                    setTextViewCheck(tv);
                    HoleListHolder.mHolesList.add(itemKey);
                    TextViewListHolder.mTvList.add(tv);
                }
            } else {
                setTextViewUnCheck(tv);
                // Removed by value; if the key is absent, for example after a random draw cleared
                // the list, the call leaves the list unchanged.
                HoleListHolder.mHolesList.remove(itemKey);
                TextViewListHolder.mTvList.remove(tv);
            }
            isRandom = false;

        }
    }

    /**
     * Unchecks every view picked by hand, empties both lists, then fills the key list with six
     * random keys without marking any view; the toast is the only feedback.
     */
    private void selectRandom() {
        if (viewSize() > 0) {
            for (TextView textView : TextViewListHolder.mTvList) {
                setTextViewUnCheck(textView);
            }
        }
        HoleListHolder.mHolesList.clear();
        TextViewListHolder.mTvList.clear();

        // With 18 keys this gives six distinct indexes in 0..17, added in the order they were
        // drawn.
        Iterator<Integer> it = generateRandomArray(removeStrList.size(), SelectNum).iterator();
        while (it.hasNext()) {
            int key = it.next();
            HoleListHolder.mHolesList.add( removeStrList.get(key));
        }
        ToastUtils.showToastResId(mActivity, R.string.T_match_random);
        isRandom = true;
    }

    //提交选中的去除洞，成功后显示去洞排名
    private void setMatchType() {
        int selectSize = holeSize();
        // With 4 holes picked, restNum is 2 and the toast formats that 2 into the message; at six,
        // submit goes ahead.
        int restNum = SelectNum - selectSize;
        if (restNum > 0) {
            String toast = String.format(getResources().getString(R.string.T_match_last_remove), restNum);
            ToastUtils.showToastText(getActivity(), toast);
        } else {
            loadProgressDialog(R.string.loading);
            StringBuilder builder = new StringBuilder();
            // Keys are joined with "|" and no trailing separator, so keys a and b give "a|b".
            for (int i = 0; i < selectSize; i++) {
                builder.append(HoleListHolder.mHolesList.get(i));
                if (i != selectSize-1) {
                    builder.append("|");
                }
            }

            RequestTeamMatchCal param = new RequestTeamMatchCal();
            param.MatchId = mInfo.MatchId;
            param.TeamId = mInfo.TeamId;
            // StatType "2" sends a ranking with removed holes; TeamMatchSelectRankingF sends "1"
            // with an empty RemoveHoles.
            param.StatType = "2";
            param.PlayerId = mPlayer.Id;
            param.RemoveHoles = builder.toString();
            new TeamMatchSetRankAction().getMessage(getActivity(), new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    // The dialog is closed on both success and failure, because
                    // TeamMatchSetRankAction calls back in every case.
                    dismessDialog();
                    // Non-null only when the server reply contained "SUC"; otherwise the user
                    // stays here and keeps the current picks.
                    if (result!=null) {
                        FragmentTransaction fragmentTrans = mActivity.getSupportFragmentManager().beginTransaction();
                        Fragment newFragment = new TeamMatchClearRankingF();
                        Bundle bundle = new Bundle();
                        bundle.putString("CLEAR", "clearset");
                        newFragment.setArguments(bundle);
                        fragmentTrans.replace(R.id.fl_team_main_match_info_b_rank, newFragment);
                        fragmentTrans.commit();
                    }
                }
            },param);
        }
    }

    private void setTextViewCheck(TextView tv) {
        tv.setTextColor(checkColor);
        tv.setBackgroundResource(checkBg);
    }

    private void setTextViewUnCheck(TextView tv) {
        tv.setTextColor(unCheckColor);
        tv.setBackgroundResource(unCheckBg);
    }

    private void setUpColors() {
        // These colors decide what counts as checked, and the click listener compares text color
        // against checkColor.
        checkColor = getResources().getColor(R.color.color_143ded);
        unCheckColor = getResources().getColor(R.color.BLACK);
        unCheckBg = R.drawable.select_border;
        checkBg = R.drawable.select_border_checked;
    }

    private void loadProgressDialog(int resId) {
        // One dialog is made per fragment and reused, and it cannot be cancelled, so it stays up
        // until the callback dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(resId));
        mProgressDialog.show();
    }

    private void dismessDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Draws from 0..max-1 until size distinct values are collected; a repeat draw leaves the set
     * unchanged, so the loop keeps going, and LinkedHashSet keeps the order of first draws.
     */
    private Set<Integer> generateRandomArray(int max, int size) {
        Set<Integer> randoms = new LinkedHashSet<>();
        Random rand = new Random();
        while (randoms.size() < size) {
            randoms.add(rand.nextInt(max));
        }
        return randoms;
    }

    private int holeSize() {
        return HoleListHolder.mHolesList.size();
    }

    private int viewSize() {
        return TextViewListHolder.mTvList.size();
    }

    /**
     * A static holder, so the picked keys outlive this fragment instance until onCreate clears
     * them.
     */
    public static final class HoleListHolder {
        public static final List<String> mHolesList = new ArrayList<>();

        private HoleListHolder() {
        }
    }

    /**
     * Tracks the views checked by hand, so selectRandom can uncheck them; random picks are never
     * added here.
     */
    public static final class TextViewListHolder {
        public static final List<TextView> mTvList = new ArrayList<>();

        private TextViewListHolder() {
        }
    }
}
