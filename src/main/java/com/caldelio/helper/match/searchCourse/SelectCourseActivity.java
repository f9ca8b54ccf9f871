/*
 * A course picker that hosts SelectCourseFragment, switched between two tabs by a radio group, and
 * overlays its own keyword search list. The action button opens the search frame. Pressing Enter
 * or the search icon runs searchCourses from page 1; pull-down repeats page 1 and pull-up asks for
 * the next page, up to ten pages. Selections from this list and from NearCourseFragment both
 * arrive in onCourseSelected. A course that is not free opens the VIP dialog. A free course is
 * first reported through DataRequester and then returned to the caller with RESULT_OK.
 */
package com.caldelio.helper.match.searchCourse;

import app.util.ActionRegistry;
import request.DataRequester;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ClearEditText;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.fragmentation.BaseFragmentActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.view.CustomDialog;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import app.callback2.LoadingOverListener;

public class SelectCourseActivity extends BaseFragmentActivity implements SelectCourseAdapter.OnCourseSelectedListener{
    /**
     * Taken from the fragment manager when already present, so a recreated activity does not load
     * a second copy.
     */
    public SelectCourseFragment fragment;

    @BindView(R.id.backBtn)
    TextView backBtn;
    @BindView(R.id.tvTitle)
    MarqueeTextView tvTitle;
    @BindView(R.id.actionBtn)
    ImageView actionBtn;
    @BindView(R.id.switchLeft)
    RadioButton switchLeft;
    @BindView(R.id.switchRight)
    RadioButton switchRight;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.etInput)
    ClearEditText etInput;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    @BindView(R.id.pullToRefreshRecyclerView)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R.id.searchFrame)
    View searchFrame;

    /**
     * Next page of keyword results. It is reset to 1 by a pull-down or the search icon, and
     * increased only after an accepted response.
     */
    public int pageIndex = 1;

    public RecyclerView recyclerView;

    public SelectCourseAdapter adapter;
    /**
     * Sent as the second search argument. getSearchKeyword fills in "-1" whenever it is unset, so
     * the request never receives null here.
     */
    public String searchKeyword;

    public CustomDialog vipDialog;
    public CustomDialog noCourseDialog;

    public String getSearchKeyword() {
        if (searchKeyword == null) {
            searchKeyword = "-1";
        }
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initView, because initView uses the bound fields directly.
        setContentView(R.layout.activity_select_course, false);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 初始化
     */
    public final void initView() {
        backBtn.setText(R.string.back);
        tvTitle.setText(R.string.select_course);

        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setImageResource(R.drawable.search_icon);
        ViewGroup.LayoutParams layoutParams = actionBtn.getLayoutParams();
        // Enlarges the search icon's layout parameters to 30dp square.
        layoutParams.width = CommonUtils.dpToPx(30.0F);
        layoutParams.height = CommonUtils.dpToPx(30.0F);

        fragment = findFragment(SelectCourseFragment.class);
        if (fragment == null) {
            fragment = SelectCourseFragment.newInstance();
            loadRootFragment(R.id.content, fragment);
        }
        // The radio buttons select tab 0 or tab 1 of the hosted fragment; any other id is ignored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.switchLeft:
                        fragment.switchTo(0);
                        break;
                    case R.id.switchRight:
                        fragment.switchTo(1);
                        break;
                }
            }
        });
        // Checked after the listener is attached, so the change goes through switchTo(0).
        switchLeft.setChecked(true);

        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        // BOTH turns on pull-down for a fresh first page and pull-up for the next page.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageIndex = 1;
                searchCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                searchCourses();
            }
        });
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @OnClick({R.id.backBtn, R.id.actionBtn, R.id.ivSearch, R.id.cancel, R.id.searchFrame})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.actionBtn:
                // Hides earlier results while a new search is typed. A later successful search
                // makes the list visible again.
                pullToRefreshRecyclerView.setVisibility(View.GONE);

                etInput.setText("");

                searchFrame.setVisibility(View.VISIBLE);
                // The key listener is replaced each time the frame opens. Enter, on key release,
                // clicks the search icon, so it takes the same path as a tap.
                etInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                            ivSearch.performClick();
                        }
                        // Returning false leaves the key event for the edit text's own handling.
                        return false;
                    }
                });

                etInput.requestFocus();
                showSoftInput(etInput);
                break;
            case R.id.cancel:
            // Both the cancel button and a tap on the frame close the search overlay and the
            // keyboard.
            case R.id.searchFrame:
                hideSoftInput();

                searchFrame.setVisibility(View.GONE);
                break;
            case R.id.ivSearch: {
                pageIndex = 1;
                searchCourses();
            }
            break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back closes an open search frame first and leaves the screen only when the frame is
        // hidden.
        if (searchFrame.getVisibility() == View.VISIBLE) {

            searchFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * 显示报错信息
     */
    public final void showLoadError() {
        ToastUtils.showLongToastText(SelectCourseActivity.this, getString(R.string.toast_no_more_tips));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }


    /**
     * 检索检索内容相关的球场列表
     */
    public final void searchCourses() {

        // The text is read again on every call, so pull-ups after page 1 search for whatever is in
        // the field at that moment.
        final String keyword = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToastResId(this, R.string.loaction_input_do_not_empty);
            CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            return;
        }

        // Caps paging at ten pages. For example, after page 10 succeeds pageIndex is 11 and the
        // next pull-up only shows the toast.
        if (pageIndex > 10) {
            showLoadError();
            return;
        }


        // The request sends the player id, the typed text, getSearchKeyword(), two empty strings
        // and the page number.
        ViperAction.getInstance().queryFullCourseByName(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList resultCourseList) {
                if (resultCourseList != null) {
                    // Shows the list again if the action button had hidden it.
                    pullToRefreshRecyclerView.setVisibility(View.VISIBLE);

                    // Page 1 replaces the adapter even when empty. In that case the feedback
                    // dialog is also offered.
                    if (pageIndex == 1) {
                        if (resultCourseList.CourseList.size() == 0) {
                            showNoCourseDialog();
                        }

                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

                        adapter = new SelectCourseAdapter(SelectCourseActivity.this, resultCourseList);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(SelectCourseActivity.this);
                    } else {
                        // An empty later page ends paging before pageIndex++, so the same page is
                        // requested again next time.
                        if (resultCourseList.CourseList.size() == 0) {
                            showLoadError();
                            return;
                        }
                        adapter.appendCourses(resultCourseList);
                    }
                    pageIndex++;
                }
            }

            @Override
            public void onFinish() {
                // Closes the keyboard and the refresh indicator once the request finishes.
                hideSoftInput();
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, mPlayer.Id, keyword, getSearchKeyword(), "", "", String.valueOf(pageIndex));
    }

    @Override
    public void onCourseSelected(NearCourse course, boolean isFree) {
        // A course that is not free opens the VIP upsell instead of being returned.
        if (!isFree) {
            showVipDialog();
        } else {
            finishWithCourse(course);
        }
    }

    /**
     * vip付费教学弹窗
     */
    public final void showVipDialog() {

        // The dialog is built on first use and reused on later calls, so its buttons are wired
        // only once.
        if (vipDialog == null) {
            vipDialog = new CustomDialog(this);
            vipDialog.setMessage(getString(R.string.teaching_vip_dialog_msg))
                    .setCancelButton(getString(R.string.teaching_vip_dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          vipDialog.dismiss();
                          // Both buttons dismiss the dialog and log an event with their own code;
                          // only confirm goes on to the VIP payment screen.
                          ActionRegistry.getEventLogAction().getMessage(null,null,"2027.01.2");

                        }
                    })
                    .setConfirmButton(getString(R.string.teaching_vip_dialog_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vipDialog.dismiss();
                            ActionRegistry.getEventLogAction().getMessage(null,null,"2027.01.1");
                            startActivity(new Intent(mContext, PayVipActivity.class));
                        }
                    });
        }

        vipDialog.show();
    }
    /**
     * 未搜索到球场时的反馈弹窗
     */
    public final void showNoCourseDialog() {
        // Built once and reused. Its confirm button passes the current trimmed search text to
        // FeedBackNoCourseActivity under the SEARCHCONTENT extra.
        if (noCourseDialog == null) {
            noCourseDialog = new CustomDialog(this);
            noCourseDialog.setMessage(getString(R.string.select_course_hint)).setCancelButton(getString(R.string.select_course_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noCourseDialog.dismiss();
                }
            }).setConfirmButton(getString(R.string.select_course_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectCourseActivity.this, FeedBackNoCourseActivity.class);
                    intent.putExtra("SEARCHCONTENT", etInput.getText().toString().trim());
                    startActivity(intent);
                    noCourseDialog.dismiss();
                }
            });
        }
        noCourseDialog.show();
    }

    public void finishWithCourse(final NearCourse course) {
        showProgressDialog(R.string.data_requesting);
        String androidId = "";
        try {
            // If reading the device id throws, the error is only printed and the request goes out
            // with the initial value.
            androidId = CommonUtils.resetDeviceId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports the chosen course id with the device id and player id. The progress dialog stays
        // up until loadingOver runs.
        new DataRequester().request(SelectCourseActivity.this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object msg) {
                dismissProgressDialog();

                // A null msg keeps the activity open without a result, so the user can choose
                // again.
                if (msg != null) {
                    Intent intent = getIntent();
                    // The launching Intent is reused as the result, so the caller gets its own
                    // extras back plus the course.
                    intent.putExtra("course", course);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }, ApiParamKeys.courseUpdateKeys, androidId, mPlayer.Id, course.CourseId);
    }
}
