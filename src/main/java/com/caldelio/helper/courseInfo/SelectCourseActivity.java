/*
 * Hosts the course picker screen: a two-tab fragment sits below the title bar, and a search
 * overlay feeds a pull-to-refresh result list. The radio group drives
 * SelectCourseFragment.switchTab. The search icon opens the overlay, and searchCourses sends the
 * trimmed input, the keyword from getSearchKeyword and the current page to
 * ViperAction.queryFullCourseByName. The page field is shared state: pull-down and the search
 * button reset it to 1, each non-null success raises it by one, page 1 builds a new adapter and
 * later pages append to it. Tapping a result row reaches onCourseClick and opens
 * CourseDetailActivity, and onCreate may show a VIP dialog through checkVipStatus.
 */
package com.caldelio.helper.courseInfo;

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
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ClearEditText;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.fragmentation.BaseFragmentActivity;
import com.caldelio.helper.match.searchCourse.FeedBackNoCourseActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.utils.VipStatus;
import com.caldelio.helper.view.CustomDialog;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import app.util.ActionRegistry;

/**
 * Implements the adapter's click callback, so result rows call back here when tapped.
 */
public class SelectCourseActivity extends BaseFragmentActivity implements SelectCourseAdapter.CourseClickListener {

    @BindView(R.id.backBtn)
    TextView backBtn;
    @BindView(R.id.tv_title)
    MarqueeTextView tvTitle;
    @BindView(R.id.actionBtn)
    ImageView actionBtn;
    @BindView(R.id.switch_left)
    RadioButton switchLeft;
    @BindView(R.id.switch_right)
    RadioButton switchRight;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.et_input)
    ClearEditText etInput;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.pullToRefreshRecyclerView)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R.id.searchFrame)
    View searchFrame;
    /**
     * Null until setSearchKeyword is called; getSearchKeyword then stores "-1" in it the first
     * time a query needs it.
     */
    public String searchKeyword;
    public SelectCourseFragment fragment;
    /**
     * Page number the next request will ask for; 1 means a fresh list, and searchCourses refuses
     * to go past 10.
     */
    public int page = 1;// 搜索的页面
    public RecyclerView recyclerView;
    /**
     * Replaced on every page-1 result and only appended to on later pages.
     */
    public SelectCourseAdapter adapter;
    /**
     * Created anew each time checkVipStatus finds no VIP status.
     */
    public CustomDialog vipDialog;
    /**
     * Built lazily on the first empty first page and reused afterwards.
     */
    public CustomDialog feedbackDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info_select, false);
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind(this);
        initView();
        checkVipStatus();
    }

    @Override
    public void onBackPressedSupport() {
        // A back press first closes an open search overlay, so it does not leave the screen while
        // searching.
        if (searchFrame.getVisibility() == View.VISIBLE) {
            searchFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressedSupport();
        }
    }

    public final void initView() {
        backBtn.setText(R.string.select_course);
        tvTitle.setText(R.string.me_help);
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setImageResource(R.drawable.btn_search);
        // The existing layout params are edited in place during onCreate, before the first layout
        // pass, so the 30 dp square size is used when the button is first laid out.
        ViewGroup.LayoutParams layoutParams = actionBtn.getLayoutParams();
        layoutParams.width = com.caldelio.common.utils.CommonUtils.dpToPx(30.0F);
        layoutParams.height = com.caldelio.common.utils.CommonUtils.dpToPx(30.0F);

        // Reuses a fragment the manager already holds, for example after the activity is recreated
        // from saved state, instead of loading a second copy into the container.
        SelectCourseFragment selectCourseFragment = findFragment(SelectCourseFragment.class);
        if (selectCourseFragment == null) {
            fragment = SelectCourseFragment.newInstance();
            loadRootFragment(R.id.bottom_bar_fragment_container, fragment);
        } else {
            fragment = selectCourseFragment;
        }
        // The left button maps to tab 0 and the right button to tab 1; other ids are ignored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.switch_left:
                        fragment.switchTab(0);
                        break;
                    case R.id.switch_right:
                        fragment.switchTab(1);
                        break;
                    default:
                        break;
                }
            }
        });
        // The listener is already set here, so checking the left button fires switchTab(0) if it
        // was not checked yet.
        switchLeft.setChecked(true);
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which fetches whatever
        // page the field currently holds.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                searchCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                searchCourses();
            }
        });
    }

    @Override
    public void onCourseClick(NearCourse nearCourse) {
        // Logs the tap under its own event code before opening the details.
        ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1");
        openCourseDetail(nearCourse);
    }

    /**
     * Stores the default so later calls return the same value until setSearchKeyword replaces it.
     */
    public String getSearchKeyword() {
        if (searchKeyword == null) {
            searchKeyword = "-1";
        }
        return searchKeyword;
    }

    /**
     * 跳至球场详情
     *
     * @param nearCourse 球场信息
     */
    public void openCourseDetail(NearCourse nearCourse) {
        Intent intent = new Intent(SelectCourseActivity.this, CourseDetailActivity.class);
        intent.putExtra("course", nearCourse);
        startActivity(intent);
    }

    /**
     * One handler serves five views; dismiss and searchFrame share the branch that closes the
     * overlay.
     */
    @OnClick({R.id.backBtn, R.id.actionBtn, R.id.iv_search, R.id.dismiss, R.id.searchFrame})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.iv_search:
                // A tapped search always starts over at page 1, and the event is logged even when
                // searchCourses returns early on empty input.
                page = 1;
                searchCourses();
                ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03");
                break;
            case R.id.actionBtn:
                // Hides the old results and clears the field before the overlay appears, so each
                // search begins from empty input.
                pullToRefreshRecyclerView.setVisibility(View.GONE);
                etInput.setText("");
                searchFrame.setVisibility(View.VISIBLE);
                // Enter acts as a tap on the search icon; returning false lets the key event
                // continue to default handling. The listener is set again each time the overlay
                // opens.
                etInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            ivSearch.performClick();
                        }
                        return false;
                    }
                });
                // Focus must be on the field before the soft keyboard is shown for it.
                etInput.requestFocus();
                showSoftInput(etInput);
                break;
            case R.id.dismiss:
            case R.id.searchFrame:
                // Closing leaves the result list as it is, so a list hidden when the overlay
                // opened stays hidden until a later search succeeds.
                hideSoftInput();
                searchFrame.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks the input and page, then requests one page; onSuccess shows or appends it, and
     * onFinish hides the keyboard and stops the refresh indicator.
     */
    public final void searchCourses() {
        String key = etInput.getText().toString().trim();
        // Empty or whitespace-only input shows a prompt and stops the refresh indicator, so a pull
        // gesture does not keep spinning.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToastResId(this, R.string.msg_input_search_content);
            CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            return;
        }
        // After ten pages have loaded, page is 11, so the next pull-up only shows the no-more-data
        // toast and sends nothing.
        if (page > 10) {
            showSearchError();
            return;
        }
        ViperAction.getInstance().queryFullCourseByName(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList resultCityCourseNum) {
                // A null result changes nothing, and page keeps its value.
                if (resultCityCourseNum != null) {
                    pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the list and adapter; an empty first page also offers the
                    // feedback dialog but still installs an empty adapter.
                    if (page == 1) {
                        if (resultCityCourseNum.CourseList.size() == 0) {
                            showFeedbackDialog();
                        }
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        adapter = new SelectCourseAdapter(SelectCourseActivity.this, resultCityCourseNum);
                        recyclerView.setAdapter(adapter);
                        // The listener goes on the new adapter, because the previous adapter and
                        // its listener were just replaced.
                        adapter.setListener(SelectCourseActivity.this);
                    } else {
                        // An empty later page returns before page++, so page keeps the same
                        // number.
                        if (resultCityCourseNum.CourseList.size() == 0) {
                            showSearchError();
                            return;
                        } else {
                            adapter.appendCourses(resultCityCourseNum);
                        }
                    }
                    // Advances only after a page was shown; a first search with results leaves
                    // page at 2, which the next pull-up requests.
                    page++;
                }
            }

            @Override
            public void onFinish() {
                hideSoftInput();
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, mPlayer.Id, key, getSearchKeyword(), "", "", String.valueOf(page));
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Shows the no-more-data message and ends any running refresh, since no request will follow.
     */
    public final void showSearchError() {
        ToastUtils.showLongToastText(this, getString(R.string.msg_data_no_more));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }

    /**
     * The confirm button reads the field when tapped and passes its trimmed text to
     * FeedBackNoCourseActivity under "SEARCHCONTENT".
     */
    public final void showFeedbackDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = new CustomDialog(this).setMessage(getString(R.string.msg_no_local_course))
                    .setCancelButton(getString(R.string.msg_fmt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedbackDialog.dismiss();
                        }
                    }).setConfirmButton(getString(R.string.feedback), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(SelectCourseActivity.this, FeedBackNoCourseActivity.class);
                            intent.putExtra("SEARCHCONTENT", etInput.getText().toString().trim());
                            startActivity(intent);
                            feedbackDialog.dismiss();
                        }
                    });
        }
        feedbackDialog.show();
    }

    /**
     * Sends titles to the custom marquee title view.
     */
    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public final void checkVipStatus() {
        // Main-page data is cached per player under the class's simple name followed by the player
        // Id; a missing entry counts as non-VIP and the dialog is shown.
        ResultLoadMainPage load = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id);
        if (load != null && VipStatus.isMainPageVip(load)) {
            return;
        } else {
            // Cancel only closes the dialog and leaves the screen usable; confirm closes it and
            // opens PayVipActivity.
            vipDialog = new CustomDialog(this).setMessage(getString(R.string.msg_fix_coach_padding)).setCancelButton(getString(R.string.vip_dialog_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vipDialog.dismiss();
                }
            }).setConfirmButton(getString(R.string.vip_open), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vipDialog.dismiss();
                    startActivity(new Intent(SelectCourseActivity.this, PayVipActivity.class));
                }
            });
            vipDialog.show();
        }
    }
}
