/*
 * Lets the user browse courses by province or search them by name, with both kinds of list shown
 * in one RecyclerView. It first loads the province list. Choosing a province or searching swaps in
 * a course list, and choosing a course opens CourseInfoActivity with that course's page address.
 * Each request shows a progress dialog that the callback's onFinish dismisses, and each one sends
 * mPlayer.Id.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGetCourseListBy;
import com.caldelio.helper.bean.ResultGetCourseProvList;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;

import decoration.ListDividerDecoration;

public class CourseInfoListA extends BaseA {
    @BindView(R.id.etInput) EditText etInput;
    @BindView(R.id.ivSearch) ImageView ivSearch;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * Cached province response, so that Back from a course list can redraw provinces without a new
     * request; null until a load returns a result.
     */
    public ResultGetCourseProvList provList;
    /** 模式：
     * 1、省份列表，2、球场列表 */
    public int mode;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info_list_a);
        ButterKnife.bind(this);

        setTitle(getString(R.string.title_course_info));

        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on Enter only when the key is released, so one press gives one search;
                // returning false lets the EditText handle the key too.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // Goes through the same bound click handler as a tap, so the keyboard is
                    // hidden before searching.
                    ivSearch.performClick();
                }
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this));
        loadProvinces();
    }

    @OnClick({R.id.ivSearch}) public void onViewClicked() {
        hideSoftInput();
        searchCourses();
    }

    /**
     * 搜索列表
     */
    public final void searchCourses() {
        String query = etInput.getText().toString().trim();
        // The text is trimmed first, so input of only spaces also shows the prompt toast and sends
        // no request.
        if (TextUtils.isEmpty(query)) {
            ToastUtils.showToastText(mContext, "请输入球场名称");
            return;
        }
        showProgressDialog(R.string.text_loading_course_info);
        InfoAction.getInstance().getCourseByName(new NetworkCallback<ResultGetCourseListBy>() {
            @Override public void onSuccess(ResultGetCourseListBy result) {
                showCourseList(result);
            }

            @Override public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, query);
    }

    /**
     * 获取指定省份下的场地
     * @param provinceId
     */
    public final void loadCoursesByProvince(String provinceId) {
        // Same flow as searchCourses, but the request filters by the chosen province id instead of
        // by name.
        showProgressDialog(R.string.text_loading_course_info);
        InfoAction.getInstance().getCourseListByProv(new NetworkCallback<ResultGetCourseListBy>() {
            @Override public void onSuccess(ResultGetCourseListBy result) {
                showCourseList(result);
            }

            @Override public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, provinceId);
    }

    /**
     * 获取省份列表
     */
    public final void loadProvinces() {
        showProgressDialog(R.string.text_loading_course_info);
        InfoAction.getInstance().getCourseProvList(new NetworkCallback<ResultGetCourseProvList>() {
            @Override public void onSuccess(ResultGetCourseProvList result) {
                // The result is stored even when null; provList then stays null and the next
                // showProvinces call requests it again.
                provList = result;
                if (provList != null) {
                    showProvinces();
                }
            }

            @Override public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id);
    }

    /**
     * 显示球场
     *
     * @param result
     */
    public final void showCourseList(ResultGetCourseListBy result) {
        // Set to 2 so that onBackPressed returns to provinces instead of leaving the screen.
        mode = 2;

        CourseListAdapter adapter = new CourseListAdapter(result.CourseList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new CourseListAdapter.CourseClickListener() {
            // The value passed in is the course's HtmlUrl, which becomes the url extra read by
            // CourseInfoActivity.
            @Override public void onItemClick(String position) {
                Intent intent = new Intent(mContext, CourseInfoActivity.class);
                intent.putExtra("url", position);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示省份
     */
    public void showProvinces() {
        mode = 1;
        // With a cached list this redraws provinces without a network call; otherwise it starts
        // loadProvinces, whose success calls back into this method.
        if (provList != null) {
            ProvListAdapter adapter = new ProvListAdapter(provList.ProvList);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new ProvListAdapter.ProvinceClickListener() {
                @Override public void onItemClick(String provinceId) {
                    loadCoursesByProvince(provinceId);
                }
            });
        } else {
            loadProvinces();
        }
    }

    @Override public void onBackPressed() {
        // From a course list (mode 2) Back returns to provinces. From provinces, or before any
        // list is shown (mode still 0), it leaves the screen.
        if (mode == 2) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }
}
