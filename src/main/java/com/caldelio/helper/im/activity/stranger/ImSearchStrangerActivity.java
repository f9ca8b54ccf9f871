/*
 * Lets the player search for strangers by three filters. Taps on the province, course and score
 * rows open a choice dialog (showChoices). The pick is kept in provId, courseId or scoreRange and
 * shown back through the adapter. The find button sends all three filters, with the current
 * player's Id, to searchStrangers and puts the players found into the adapter. A course can be
 * picked only after a province, because the course list is requested for provId.
 */
package com.caldelio.helper.im.activity.stranger;

import app.friend.FriendApi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.adapter.ImSearchStrangerAdapter;
import com.caldelio.helper.im.beans.ResultGetCourseList;
import com.caldelio.helper.im.beans.ResultGetProvList;
import com.caldelio.helper.im.beans.ResultSearchStrangers;
import com.caldelio.helper.network.NetworkCallback;

import java.util.List;

/**
 * Finds players who are not friends yet by province, course and average score (friend/searchStrangers).
 * The adapter's header holds the three pickers and the find button, whose clicks come here.
 */
public class ImSearchStrangerActivity extends BaseA {

    public ImSearchStrangerAdapter adapter;
    /**
     * These are the selected filters, which search sends as they are; an empty string means no
     * choice has been made.
     */
    public String provId = "";
    public String courseId = "";
    public String scoreRange = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_search_stranger);
        title(R.string.im_search_strangers);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImSearchStrangerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_province:
                pickProvince();
                break;
            case R.id.rl_course:
                pickCourse();
                break;
            case R.id.rl_score:
                pickScore();
                break;
            case R.id.btn_find:
                search();
                break;
        }
    }

    public final void pickProvince() {
        FriendApi.getDefault().getProvList(new NetworkCallback<ResultGetProvList>() {
            @Override
            public void onSuccess(ResultGetProvList result) {
                // With no reply or no list, no dialog opens and the filters stay as they are.
                if (result == null || result.ProvList == null) return;
                final List<ResultGetProvList.ProvListBean> provinces = result.ProvList;
                // The names array is built in list order, so the index the dialog passes as which
                // points at the same entry of provinces.
                String[] names = new String[provinces.size()];
                for (int i = 0; i < names.length; i++) names[i] = provinces.get(i).ProvName;
                showChoices(R.string.im_search_province, names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provId = provinces.get(which).ProvId;
                        // A new province drops the course, since the course id came from the
                        // previous province's list.
                        courseId = "";
                        adapter.setProvince(provinces.get(which).ProvName);
                    }
                });
            }
        }, mPlayer.Id);
    }

    /** The courses of the chosen province; without a province there is nothing to pick. */
    public final void pickCourse() {
        // This is checked before any request, so no course list is asked for without a province.
        if (provId.isEmpty()) {
            ToastUtils.showToastText(this, getString(R.string.im_search_province_first));
            return;
        }
        FriendApi.getDefault().getCourseList(new NetworkCallback<ResultGetCourseList>() {
            @Override
            public void onSuccess(ResultGetCourseList result) {
                if (result == null || result.CourseList == null) return;
                final List<ResultGetCourseList.CourseListBean> courses = result.CourseList;
                String[] names = new String[courses.size()];
                for (int i = 0; i < names.length; i++) names[i] = courses.get(i).CourseName;
                showChoices(R.string.im_search_course, names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is the same as in the names shown: picking entry 2 takes
                        // courses.get(2).CourseId.
                        courseId = courses.get(which).CourseId;
                        adapter.setCourse(courses.get(which).CourseName);
                    }
                });
            }
        }, mPlayer.Id, provId);
    }

    /** The first range means any score and is sent empty. */
    public final void pickScore() {
        final String[] ranges = getResources().getStringArray(R.array.im_score_ranges);
        showChoices(R.string.im_search_score, ranges, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the value sent is emptied for entry 0; the adapter still shows that entry's
                // label.
                scoreRange = which == 0 ? "" : ranges[which];
                adapter.setScore(ranges[which]);
            }
        });
    }

    public final void showChoices(int title, String[] items, DialogInterface.OnClickListener listener) {
        // The list dialog closes on a tap and passes the tapped index to listener.
        new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
    }

    public final void search() {
        showProgressDialog(getString(R.string.searchingFailed));
        FriendApi.getDefault().searchStrangers(new NetworkCallback<ResultSearchStrangers>() {
            @Override
            public void onSuccess(ResultSearchStrangers result) {
                // With no list, the previous results stay on screen.
                if (result == null || result.FriendList == null) return;
                adapter.setFriends(result.FriendList);
                // The number of players found, for example 3, is formatted into the
                // im_search_result text.
                adapter.setType(getString(R.string.im_search_result, result.FriendList.size()));
                // An empty list still replaces the old results before the toast says nobody was
                // found.
                if (result.FriendList.isEmpty()) {
                    ToastUtils.showToastText(ImSearchStrangerActivity.this, getString(R.string.im_friend_not_found));
                }
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog that search opened at its start.
                dismissProgressDialog();
            }
        }, mPlayer.Id, provId, courseId, scoreRange);
    }
}
