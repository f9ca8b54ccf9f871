/*
 * Lists the players of one round of a live match in a pull-to-refresh list, with a name filter,
 * and opens the tracking screen for a tapped player. onCreateView reads the round number, match
 * id, current round and match from the arguments, and initView then wires the list, the search box
 * and the buttons. Member data arrives through getData, which asks the server and falls back to a
 * cached copy, or through setData from outside. Both can replace list, pick the round given by pos
 * and switch between the list and the trailer view. mark_i records whether the adapter holds list
 * or the filtered listSearch, and the item click reads the same one.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.ResultLiveMatchInfo;
import com.caldelio.Smarthelper.voo.live.track.LiveTrackA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

public class MatchRoomMemberListF extends Fragment implements View.OnClickListener {

    PullToRefreshListView member_lv;
    EditText match_member_search_edit;
    RelativeLayout txt_search_clear, match_search_button, match_trailer;
    TextView null_view;

    String matchId, Hole_logo;
    /**
     * Holds the last object passed to setData; it is stored there and read nowhere else.
     */
    ResultRoundBean data;
    /**
     * Full member list of round pos; null until getData or setData fills it, and getSearch and the
     * adapters read it, so it must be set before a search or a clear.
     */
    List<MemberBean> list;

    /**
     * Cache store named "live"; this class only reads it, in getData, when the request fails.
     */
    VooCache mVooCache;

    /***
     * 搜索fiele
     ***/
    int mark_i = 0;
    // 接收搜索的结果
    List<MemberBean> listSearch;
    /**
     * pos is this tab's round, 1 to 4, and picks Round1 to Round4; currentround is the round in
     * progress, and getData clears the rounds after it.
     */
    int pos, currentround;
    /**
     * Passed unchanged to the tracking screen.
     */
    ResultLiveMatchInfo match;
    LinearLayout search_match;
    String title;


    /***
     * 开始搜索
     *
     * @param search
     ***/
    private List<MemberBean> getSearch(String search) {
        // Keeps every member whose PlayerName contains the text, case-sensitive, in list order:
        // "Li" keeps "Li Wei" and "Ann&Li" but not "li na".
        List<MemberBean> listSearch = new ArrayList<MemberBean>();
        for (int i = 0; i < list.size(); i++) {
            if (search.equals(list.get(i).PlayerName)
                    || (list.get(i).PlayerName.contains(search))) {
                listSearch.add(list.get(i));
            }
        }
        return listSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lv, container, false);
        Bundle bundle = getArguments();
        mVooCache = VooCache.get(getActivity(), "live");

        // The creator must supply arguments with the keys arg, matchId, cur and match.
        pos = bundle.getInt("arg");
        matchId = bundle.getString("matchId");
        currentround = bundle.getInt("cur");
        match = (ResultLiveMatchInfo) bundle.getSerializable("match");
        // Comes from the host activity's intent, not the fragment arguments, and is forwarded to
        // the tracking screen.
        Hole_logo = getActivity().getIntent().getStringExtra("Hole_logo");
        initView(view);
        return view;
    }

    private void initView(View view) {
        member_lv = (PullToRefreshListView) view.findViewById(R.id.member_lv);
        match_member_search_edit = (EditText) view.findViewById(R.id.match_member_search_edit);
        txt_search_clear = (RelativeLayout) view.findViewById(R.id.txt_search_clear);
        match_search_button = (RelativeLayout) view.findViewById(R.id.match_search_button);
        match_trailer = (RelativeLayout) view.findViewById(R.id.match_trailer);
        null_view = (TextView) view.findViewById(R.id.null_view);
        search_match = (LinearLayout) view.findViewById(R.id.search_match);

        // Shown by the list when its adapter has no rows, for example a search with no hits.
        member_lv.setEmptyView(null_view);

        txt_search_clear.setOnClickListener(this);
        match_search_button.setOnClickListener(this);

        member_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the top reloads; other modes do nothing here.
                if (member_lv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    /** 设置搜索 **/
                    String search = match_member_search_edit.getText().toString().trim();
                    // An empty box reloads from the server and goes back to the full list; other
                    // text only filters the loaded list again, with no request.
                    if (TextUtils.isEmpty(search)) {
                        getData();
                        mark_i = 0;
                    } else {
                        mark_i = 1;
                        listSearch = getSearch(search);
                        MatchRoomMemberListAdapter adapter = new MatchRoomMemberListAdapter(listSearch, getActivity());
                        member_lv.setAdapter(adapter);
                        // The refresh indicator is stopped 200 ms later through a handler on the
                        // main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                member_lv.onRefreshComplete();
                            }
                        }, 200);
                    }
                }
            }
        });


        member_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2003.8.3.6");
                Intent match_member = new Intent(getActivity(), LiveTrackA.class);
                String playername = "";
                String playername2 = "";
                // 检查当前显示的列表中的条目
                List<MemberBean> shownList = mark_i == 1 ? listSearch : list;
                // Row positions run one ahead of the list index, so row 1 opens element 0. The
                // extras below read CPlayers.player_id and cplay_head_pic, so rows without
                // CPlayers stop here with an error toast.
                if (shownList.get(position - 1).CPlayers != null) {

                    // Both branches put the same extras, one from list and one from listSearch, so
                    // a change to the extras must be made in both.
                    if (mark_i == 0) {

                        if (list.get(position - 1).PlayerName.contains("&")) {
                            // 说明是多人赛
                            String names[] = list.get(position - 1).PlayerName.split("&", -1);
                            playername = names[0];
                            playername2 = names[1];
                        } else {
                            // Without "&", playername2 stays an empty string.
                            playername = list.get(position - 1).PlayerName;
                        }

                        match_member.putExtra("matchid", matchId);
                        match_member.putExtra("playername", playername);
                        match_member.putExtra("playerid", list.get(position - 1).PlayerId);
                        match_member.putExtra("playericon", list.get(position - 1).Head_pic);
                        match_member.putExtra("playername2", playername2);
                        match_member.putExtra("playerid2", list.get(position - 1).CPlayers.player_id);
                        match_member.putExtra("playericon2", list.get(position - 1).CPlayers.cplay_head_pic);
                        match_member.putExtra("banner", list.get(position - 1).Banner);
                        // The round is sent zero-based as text, so tab pos 1 sends "0".
                        match_member.putExtra("round", String.valueOf(pos - 1));
                        match_member.putExtra("match", match);
                        match_member.putExtra("Hole_logo", Hole_logo);

                    } else if (mark_i == 1) {

                        if (listSearch.get(position - 1).PlayerName.contains("&")) {
                            // 说明是多人赛
                            String names[] = listSearch.get(position - 1).PlayerName.split("&", -1);
                            playername = names[0];
                            playername2 = names[1];
                        } else {
                            playername = listSearch.get(position - 1).PlayerName;
                        }

                        match_member.putExtra("matchid", matchId);
                        match_member.putExtra("playername", playername);
                        match_member.putExtra("playerid", listSearch.get(position - 1).PlayerId);
                        match_member.putExtra("playericon", listSearch.get(position - 1).Head_pic);
                        match_member.putExtra("playername2", playername2);
                        match_member.putExtra("playerid2", listSearch.get(position - 1).CPlayers.player_id);
                        match_member.putExtra("playericon2", listSearch.get(position - 1).CPlayers.cplay_head_pic);
                        match_member.putExtra("banner", listSearch.get(position - 1).Banner);
                        match_member.putExtra("round", String.valueOf(pos - 1));
                        match_member.putExtra("match", match);
                        match_member.putExtra("Hole_logo", Hole_logo);

                    }

                    startActivity(match_member);
                } else {
                    ToastUtils.showToastText(getActivity(), "数据错误");

                }


            }
        });


        match_member_search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box restores the full list and mark_i 0 at once; non-empty text
                // only shows the clear button, and the filter runs on the search button or a pull.
                if (TextUtils.isEmpty(match_member_search_edit.getText().toString().trim())) {
                    txt_search_clear.setVisibility(View.GONE);
                    mark_i = 0;
                    MatchRoomMemberListAdapter adapter = new MatchRoomMemberListAdapter(list, getActivity());
                    member_lv.setAdapter(adapter);
                } else {
                    txt_search_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /*** 请求会员列表 ***/
    public void getData() {
        ActionRegistry.getLiveMatchPlayersAction().getMessage(getActivity(), new LoadingOverListener() {

            @Override
            public void loadingOver(Object o) {
                // A null result means the request failed; the else branch then tries the cached
                // copy.
                ResultRoundBean resultRoundBean = (ResultRoundBean) o;
                if (resultRoundBean != null) {
                    // Rounds after currentround are cleared, so a later round's tab gets a null
                    // list and shows the trailer: with currentround 2 and pos 3, list becomes
                    // null. A pos outside 1 to 4 leaves list as it was.
                    if (currentround == 1) {
                        resultRoundBean.Round2 = null;
                        resultRoundBean.Round3 = null;
                        resultRoundBean.Round4 = null;
                    } else if (currentround == 2) {
                        resultRoundBean.Round3 = null;
                        resultRoundBean.Round4 = null;
                    } else if (currentround == 3) {
                        resultRoundBean.Round4 = null;
                    }
                    switch (pos) {
                        case 1:
                            list = resultRoundBean.Round1;
                            break;
                        case 2:
                            list = resultRoundBean.Round2;
                            break;
                        case 3:
                            list = resultRoundBean.Round3;
                            break;
                        case 4:
                            list = resultRoundBean.Round4;
                            break;
                    }
                } else {
                    // 请求失败，使用原来的数据
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            member_lv.onRefreshComplete();
                        }
                    }, 400);
                    // Key is "MEMBER_LIST_DATA" plus matchId; with no cached entry, list keeps its
                    // earlier value, so a failed pull shows the previous data again.
                    String caCheResult = mVooCache.getAsString("MEMBER_LIST_DATA" + matchId);
                    if (caCheResult != null) {
                        MatchRoomMemberListResult cacheResult = new Gson().fromJson(caCheResult, MatchRoomMemberListResult.class);
                        ResultRoundBean rr = cacheResult.Data;
                        // The cached rounds are trimmed the same way as a server result.
                        if (currentround == 1) {
                            rr.Round2 = null;
                            rr.Round3 = null;
                            rr.Round4 = null;
                        } else if (currentround == 2) {
                            rr.Round3 = null;
                            rr.Round4 = null;
                        } else if (currentround == 3) {
                            rr.Round4 = null;
                        }
                        switch (pos) {
                            case 1:
                                list = rr.Round1;
                                break;
                            case 2:
                                list = rr.Round2;
                                break;
                            case 3:
                                list = rr.Round3;
                                break;
                            case 4:
                                list = rr.Round4;
                                break;
                        }
                    }

                }
                // A non-empty list shows the search bar and the list and stops the refresh after
                // 200 ms. A null or empty list hides both, shows the trailer and stops the refresh
                // at once.
                if (list != null && list.size() != 0) {
                    search_match.setVisibility(View.VISIBLE);
                    member_lv.setVisibility(View.VISIBLE);
                    match_trailer.setVisibility(View.GONE);

                    MatchRoomMemberListAdapter adapter = new MatchRoomMemberListAdapter(list, getActivity());
                    member_lv.setAdapter(adapter);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            member_lv.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    member_lv.onRefreshComplete();
                    member_lv.setVisibility(View.GONE);
                    search_match.setVisibility(View.GONE);
                    match_trailer.setVisibility(View.VISIBLE);
                }

            }
        }, matchId);
    }

    /***
     * 隐藏软件盘
     ***/
    public void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, so focus and window token are
        // checked before hiding the keyboard.
        if (imm.isActive()
                && getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_search_clear:
                // setText("") also fires the text watcher, which hides this button.
                match_member_search_edit.setText("");
                hintKbTwo();
                mark_i = 0;
                MatchRoomMemberListAdapter adapter = new MatchRoomMemberListAdapter(list, getActivity());
                member_lv.setAdapter(adapter);
                break;
            case R.id.match_search_button:
                /*** 设置搜索事件 **/
                String search = match_member_search_edit.getText().toString().trim();
                // An empty box shows the full list, other text filters it; in both cases the
                // keyboard is hidden and the event is logged.
                if (TextUtils.isEmpty(search)) {
                    mark_i = 0;
                    MatchRoomMemberListAdapter adapters = new MatchRoomMemberListAdapter(list, getActivity());
                    member_lv.setAdapter(adapters);
                } else {
                    mark_i = 1;
                    listSearch = getSearch(search);
                    MatchRoomMemberListAdapter adapters1 = new MatchRoomMemberListAdapter(listSearch, getActivity());
                    member_lv.setAdapter(adapters1);
                }
                hintKbTwo();
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2003.8.3.5");
                break;
            default:
                break;
        }

    }

    /**
     * Takes rounds loaded elsewhere and shows the one for pos. The views must already exist, so
     * this is called only after onCreateView. A null data leaves list and the screen unchanged.
     * A non-null data resets mark_i to 0.
     */
    public void setData(ResultRoundBean data) {
        this.data = data;
        if (data != null) {

            // Unlike getData, no rounds are cleared by currentround here, and the refresh
            // indicator is not stopped.
            switch (pos) {
                case 1:
                    list = data.Round1;
                    break;
                case 2:
                    list = data.Round2;
                    break;
                case 3:
                    list = data.Round3;
                    break;
                case 4:
                    list = data.Round4;
                    break;
            }
            mark_i = 0;
            if (list != null && list.size() != 0) {
                member_lv.setVisibility(View.VISIBLE);
                search_match.setVisibility(View.VISIBLE);
                match_trailer.setVisibility(View.GONE);
                MatchRoomMemberListAdapter adapters = new MatchRoomMemberListAdapter(list, getActivity());
                member_lv.setAdapter(adapters);
            } else {
                member_lv.setVisibility(View.GONE);
                search_match.setVisibility(View.GONE);
                match_trailer.setVisibility(View.VISIBLE);
            }

        }
    }


}
