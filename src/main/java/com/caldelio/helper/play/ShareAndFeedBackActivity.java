/*
 * Builds the post-round screen that shows a rendered scorecard image, lets the player rate the
 * round and send feedback, and shares either that image or a replay link. The card data arrives in
 * one of two ways: through the HoleRecordContract.View callbacks after initPresenter, or through
 * PlayBallMScoreCardControlHandler in showScoreCard, chosen in onCreate by whether a "match" extra
 * is present. On the presenter path, onCardView adds one table page per call, onRecordTabView
 * fills the title and the per-player total rows, and onRecordTabViewTitle binds the pages and
 * calls share(). share() measures the card, loads the player avatar and hands off to goToshare.
 * goToshare draws every part onto one bitmap, saves it to a file and posts a ShareEvent, whose
 * handler loads that file into iv_score_shortcut. Many layout sizes are shared through public
 * fields, so share() must run before goToshare reads them.
 */
package com.caldelio.helper.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScoreCardControlHandler;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.ShareEvent;
import com.caldelio.helper.bean.ShareType;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.play.card.SimpleTableViewWrapper;
import com.caldelio.helper.play.card.TeeType;
import com.caldelio.helper.play.card.abs.SimplePaintImpl;
import com.caldelio.helper.play.card.abs.TablePaintImpl;
import com.caldelio.helper.play.record.abs.HoleRecordContract;
import com.caldelio.helper.play.record.action.HoleRecordPresenter;
import com.caldelio.helper.utils.AssetImageUtils;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.QrCodeUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.view.RoundImageView;
import com.caldelio.helper.view.SimpleTableView;
import com.caldelio.helper.view.XTableLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.BaseTableAdapter;
import app.adapter.TableAdapter;

import app.scorecard3.ScoreCache;

import app.track.view.MarkAdapter;

import app.util.ActionRegistry;
import app.util.ViewSizing;
import app.util.WindowFlagUtils;

import com.bumptech.glide.request.RequestListener;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

/**
 * Acts as the contract's View so presenter callbacks build the card here; the rating-bar listener
 * is registered but its callback does nothing.
 */
public class ShareAndFeedBackActivity extends BaseA
    implements RatingBar.OnRatingBarChangeListener, HoleRecordContract.View<ResultGroupMatch> {
    /**
     * Intent key for an int extra that onCreate turns into the shareType string, with 1 used when
     * it is absent.
     */
    public static final String INTENT_NAME = "share_score_type";
    @BindView(R.id.title_user_iv) TextView action_btn;
    @BindView(R.id.btn_back_home) Button btn_back_home;
    @BindView(R.id.btn_commit_feedback) Button btn_commit_feedback;
    @BindView(R.id.btn_home) ImageView btn_home;
    @BindView(R.id.btn_share_match) Button btn_share_match;
    @BindView(R.id.btn_share_replay) Button btn_share_replay;
    @BindView(R.id.btn_share_rete) AppCompatRatingBar btn_share_rete;
    @BindView(R.id.edit_feedback) EditText edit_feedback;
    @BindView(R.id.fl_contrainer) FrameLayout fl_contrainer;
    @BindView(R.id.iv_score_shortcut) ImageView iv_score_shortcut;
    @BindView(R.id.ll_feedback) LinearLayout ll_feedback;
    @BindView(R.id.ll_share) LinearLayout ll_share;

    public int cardHeight;
    /**
     * Stays 0 until the first onCardView call builds the first page and runs prepareView; any
     * later call takes the else branch and adds another page instead.
     */
    public int cardLoadState;
    public int cardWidth;
    public String countryName;
    public String branchName;
    public String courseName;
    public String courseNameText;
    public boolean shareOnlyMode;
    public String matchDate;
    public String matchId;
    /**
     * The CARD name is only the initial value; onCreate always overwrites it with the intent's int
     * as text, and commitFeedback sends it with the feedback.
     */
    public String shareType = ShareType.CARD.name();
    /**
     * Set only from a non-empty intent extra; when it stays null, shareMatchReplay builds the link
     * from matchId instead.
     */
    public String replayUrl;
    public TablePaintImpl tablePaint;
    public HoleRecordPresenter recordPresenter;
    public MatchScore matchScore;
    public PlayBallMScoreCardControlHandler scoreCardHandler;
    public TableAdapter firstAdapter;
    public TableAdapter secondAdapter;
    public XTableLayout firstTableLayout, secondTableLayout;
    /**
     * Holds one XTableLayout per onCardView call, in call order; a size above 1 makes share() and
     * goToshare add the second page's height and image.
     */
    public List<View> pageViews;
    public SimplePaintImpl simplePaint;

    public LinearLayout playerNameLayout;
    public LinearLayout scoreLayout;
    public LinearLayout penaltyLayout;
    public LinearLayout contentLayout;

    public LinearLayout scoreCardLayout;
    public View bottomView;
    public int bottomViewHeight;
    public ViewPager viewPager;
    public SimpleTableView totalScoreView;
    public SimpleTableView totalPenaltyView;
    public TextView titleView;
    public int screenHeight;
    public int screenWidth;
    /**
     * These pixel sizes are written by share() just before goToshare reads them; totalHeight is
     * the full height of the composed share bitmap.
     */
    public int infoAreaHeight;
    public int headerHeight;
    public int footerHeight;
    public int spacing;
    public int totalHeight;
    public int infoRowHeight;

    @Override public void onCloseQuick() {

    }

    /**
     * Static forwarders let the anonymous Glide and Runnable classes below reach instance methods
     * and the BaseA mContext field through an explicit activity reference.
     */
    public static void goToShareWithViews(final ShareAndFeedBackActivity activity, RoundImageView littleIcon, TextView userInfo) {
        activity.goToshare(littleIcon, userInfo);
    }

    public static void showScoreCardView(final ShareAndFeedBackActivity activity) {
        activity.showScoreCard();
    }

    public static Context getActivityContext(ShareAndFeedBackActivity activity) {
        return activity.mContext;
    }

    /**
     * Sends the star rating, the feedback text, the player id and shareType to the server, and
     * locks the form once the server accepts it.
     */
    public final void commitFeedback() {
        float rete = btn_share_rete.getRating();
        // The float rating is truncated, so a half-star rating of 0.5 becomes 0 and gets the same
        // "please rate" toast as no rating.
        if ((int)rete == 0) {
            ToastUtils.showToastResId(this, R.string.match_rete_tip);
            return;
        }
        String feedback = edit_feedback.getText().toString();
        ViperAction.getInstance().commitFeedBack(new NetworkCallback<String>() {
            @Override public void onSuccess(String model) {
                // Only a reply containing "SUC" counts as success; any other reply leaves the
                // button and text field active so the user can try again.
                if (model.contains("SUC")) {
                    ToastUtils.showToastResId(ShareAndFeedBackActivity.this, R.string.match_feedback_sucess);
                    btn_commit_feedback.setBackgroundResource(R.drawable.shape_bg_commit_disable);
                    // Clearing the listener and graying the button stops a second submission of
                    // the same feedback.
                    btn_commit_feedback.setOnClickListener(null);
                    edit_feedback.setFocusable(false);
                    com.caldelio.common.utils.CommonUtils.hideKeyboard(ShareAndFeedBackActivity.this);
                }
            }
        }, this.mPlayer.Id, shareType, String.valueOf((int)rete), feedback);
    }

    /**
     * Routes every registered click; most branches also log an event code through the registry
     * before or after acting.
     */
    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_user_iv:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2032.01.5");
                finish();
                break;

            // Opens the zoom screen without passing any extras.
            case R.id.iv_score_shortcut:
                Intent intent = new Intent(this, ZoomImageActivity.class);
                startActivity(intent);
                break;

            // Tapping the background of either section only dismisses the soft keyboard.
            case R.id.ll_share:
            case R.id.ll_feedback:
                com.caldelio.common.utils.CommonUtils.hideKeyboard(this);
                break;

            case R.id.btn_commit_feedback:
                // The event is logged even when commitFeedback returned early at the rating check.
                commitFeedback();
                ActionRegistry.getEventLogAction().getMessage(null, null, "2032.01.2");
                break;

            case R.id.btn_back_home:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2032.01.4");
                finish();
                break;

            case R.id.btn_share_match:
                shareScorecardImage();
                ActionRegistry.getEventLogAction().getMessage(null, null, "2015.1.6");
                break;

            case R.id.btn_share_replay:
                shareMatchReplay();
                ActionRegistry.getEventLogAction().getMessage(null, null, "2032.01.1");
                break;

            case R.id.btn_home:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2032.01.3");
                finish();
                break;
        }
    }

    /**
     * Presenter path: creates the presenter and paints, adds a hidden card layout to the
     * container, then starts loading so the contract callbacks below can find the card's views.
     */
    public final void initPresenter() {
        recordPresenter = new HoleRecordPresenter(this);
        recordPresenter.attachView(this);

        tablePaint = new TablePaintImpl();
        simplePaint = new SimplePaintImpl();
        screenHeight = com.caldelio.common.utils.CommonUtils.getScreenWidth(mContext);
        screenWidth = com.caldelio.common.utils.CommonUtils.getScreenHeight(mContext);

        // The card is added at index 0, beneath the container's other children, and marked
        // INVISIBLE rather than GONE, so it still gets laid out and share() can read real sizes
        // from it. prepareView's findViewById calls work because this view is now in the
        // activity's hierarchy.
        View contentView = View.inflate(this, R.layout.fragment_score_card_land, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        contentView.setLayoutParams(layoutParams);
        fl_contrainer.addView(contentView, 0);
        contentView.setVisibility(View.INVISIBLE);

        // The presenter is started, asked to load and then to init its params, in that order.
        recordPresenter.start();
        recordPresenter.load();
        recordPresenter.initParams();
    }

    /**
     * Handler path: renders a stored MatchScore through PlayBallMScoreCardControlHandler instead
     * of the presenter; onCreate posts it behind a progress dialog.
     */
    public final void showScoreCard() {
        // With no score there is nothing to draw, and the normal dismissal in onEventMainThread
        // would never fire, so the dialog is closed here.
        if (matchScore == null) {
            dismissProgressDialog();
            return;
        }

        int currentPosition = 0;
        View contentView = View.inflate(this, R.layout.layout_ball_score_card_m, null);
        int screenHeight = com.caldelio.common.utils.CommonUtils.getScreenHeight(mContext);
        int screenWidth = com.caldelio.common.utils.CommonUtils.getScreenWidth(mContext);
        // The params take the height value as the width and the width value as the height, so the
        // inflated card is sized with the two screen dimensions exchanged.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight, screenWidth);
        contentView.setLayoutParams(layoutParams);
        scoreCardHandler = new PlayBallMScoreCardControlHandler();
        fl_contrainer.addView(contentView, 0);
        contentView.setVisibility(View.INVISIBLE);
        // The handler's steps in the order ScoreFragment runs them, then the share image.
        scoreCardHandler.dismissLoading();
        scoreCardHandler.showMatchDetail(this, matchScore, currentPosition);
        scoreCardHandler.refreshTable();
        // The inflated card view is handed to the handler as the only element of an Object array.
        scoreCardHandler.send(new Object[] {contentView});
        scoreCardHandler.hideEmpty();

        scoreCardHandler.showEmpty();
        scoreCardHandler.share();
    }

    /**
     * Looks up the card's views in the hierarchy added by initPresenter and sets the fixed row
     * heights; onCardView calls it once, before the first page is built.
     */
    public void prepareView() {

        // Ratios are reset first so the heights below are computed from fresh values rather than
        // ones left by an earlier card.
        BaseTableAdapter.resetRatios();
        titleView = findViewById(R.id.title_tv);
        contentLayout = findViewById(R.id.ll_content);
        findViewById(R.id.pb_load);
        scoreCardLayout = findViewById(R.id.ll_parent);
        bottomView = findViewById(R.id.table_name);
        bottomView.findViewById(R.id.tv_choose).setVisibility(View.VISIBLE);

        playerNameLayout = findViewById(R.id.player_layout);

        scoreLayout = findViewById(R.id.score_layout);

        penaltyLayout = findViewById(R.id.penalty_layout);
        viewPager = findViewById(R.id.viewpager);

        // The pages list is recreated here, so it only ever holds pages added after the first
        // onCardView call.
        pageViews = new ArrayList<>(2);
        firstTableLayout = createTableLayout();

        SimpleTableView rowHeader = findViewById(R.id.row_header);
        SimpleTableView rowStandard = findViewById(R.id.row_standard);
        SimpleTableView rowCompact = findViewById(R.id.row_compact);
        SimpleTableView rowResult = findViewById(R.id.row_result);
        totalPenaltyView = findViewById(R.id.total_penalty);
        totalScoreView = findViewById(R.id.total_score);
        // Each row height is screenHeight times a ratio divided by 10 and then truncated; with
        // screenHeight 1080 and a ratio of 1, the row is 108 pixels.
        rowHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioCompact / 10)));
        rowStandard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioStandard / 10)));
        totalScoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioStandard / 10)));
        totalPenaltyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioStandard / 10)));
        rowCompact.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioCompact / 10)));
        rowResult.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (screenHeight * BaseTableAdapter.ratioCompact / 10)));
    }

    /**
     * New page container that fills the width and wraps its content height, ready for a
     * TableAdapter.
     */
    public final XTableLayout createTableLayout() {
        XTableLayout layout = new XTableLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Builds one cell of the per-player columns, using the shared simplePaint and a height of
     * screenHeight times ratioWide over 10; simplePaint must already exist, so initPresenter has
     * to run first.
     */
    public final SimpleTableView createTableView(String text, int backgroundColor, int textColor, int textHeight) {
        SimpleTableView view = new SimpleTableView(this);
        view.setUpPaint(simplePaint);
        view.setHeight((int)(screenHeight * BaseTableAdapter.ratioWide / 10));
        view.setTextSize(textHeight);
        view.setBackground(backgroundColor);
        view.setTextColor(textColor);
        view.data(text);
        return view;
    }

    /**
     * Contract callbacks this screen does not use are left empty; isChecked always answers false.
     */
    @Override public boolean isChecked(int position) {

        return false;
    }

    @Override public void onSetHoleInf(Hole holeInfo) {

    }

    @Override public void onWheelView(MarkAdapter markAdapter, StringWheelAdapter... stringWheelAdapter) {

    }

    @Override public void onCardItemView(TableCellBean bean, int fragmentIndex) {

    }

    @Override public void onTabSelectView(int current) {

    }

    @Override public void onHoleScore(int score) {

    }

    @Override public void onSelectedRecord(ResultGroupScore record, int index) {

    }

    @Override public void onShowWheel(int index, int currentIndex, int adapterIndex, int playerCount) {

    }

    @Override public void onFinishAlert(String t) {

    }

    @Override public void onFinishAlertFail() {

    }

    @Override
    public void onHoleView(HoleScoreAdapter frontScoreAdapter, HoleScoreAdapter backScoreAdapter, String calculateResult, String calculateHardcap) {

    }

    /**
     * Each call turns one batch of cells into a table page. The first call also prepares the
     * views; any later call only adds a page. Both branches append to pageViews in order.
     */
    @Override public void onCardView(List<TableCellBean> models) {
        String total;
        if (cardLoadState == 0) {
            prepareView();
            // Both pages use the same 10 and 10 arguments and the same screenHeight and paints, so
            // their cells line up by index, which onRecordTabView relies on.
            firstAdapter = new TableAdapter(this, models, 10, 10, screenHeight, simplePaint, tablePaint);
            firstTableLayout.setAdapter(firstAdapter);
            cardLoadState = 1;
            // The total cell shows a fixed "36" after one page and "72" after a later page, and
            // the penalty cell is reset to " 0 " each time.
            total = "36";
            pageViews.add(firstTableLayout);
        } else {
            secondTableLayout = createTableLayout();
            secondAdapter = new TableAdapter(this, models, 10, 10, screenHeight, simplePaint, tablePaint);
            secondTableLayout.setAdapter(secondAdapter);
            total = "72";
            pageViews.add(secondTableLayout);
        }
        totalScoreView.data(total);
        totalPenaltyView.data(" 0 ");
    }

    @Override public Context getContext() {
        return this;
    }

    @Override public void onError(int step) {

    }

    /**
     * Final callback on the presenter path: binds the collected pages to the pager, shows the card
     * content and starts image composition. It needs at least one earlier onCardView, which
     * creates pageViews and contentLayout.
     */
    @Override public void onRecordTabViewTitle(ResultGroupMatch matchScore) {
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        contentLayout.setVisibility(View.VISIBLE);
        share();
    }

    /**
     * Fills the title line and the name, score and penalty columns for up to four players from the
     * match data and the first page's cells.
     */
    @Override public void onRecordTabView(ResultGroupMatch matchScore, int position) {
        countryName = matchScore.CountryName;
        // A missing country name becomes an empty string so the title and the share info row never
        // show the text "null".
        countryName = countryName == null ? "" : countryName;
        matchDate = com.caldelio.common.utils.CommonUtils.convertDateFormat(matchScore.StatTime, "yyyyMMdd", "yyyy / MM / dd");
        branchName = matchScore.OutBranchName + " " + matchScore.InBranchName;
        courseNameText = matchScore.CourseName;
        // prepareView normally sets titleView; this lookup covers a call that arrives before any
        // card page exists.
        if (this.titleView == null) {
            this.titleView = findViewById(R.id.title_tv);
        }
        this.titleView.setText(matchDate  + "   " +  countryName + "  " + courseNameText
            + "   " + branchName);

        // Without a first page there are no cells to total, so only the title is filled.
        if (firstAdapter == null) {
            return;
        }
        // total cell of the first player; each player's row has 10 cells
        int index = 29;
        // Exactly four passes run. When Players has fewer entries, get throws, and the catch adds
        // blank name, score and penalty cells for that pass.
        for (int i = 0; i < 4; i++) {
            try {
                ResultGroupPlayer currentPlayer = matchScore.Players.get(i);
                int backgroundColor = getResources().getColor(R.color.gray_393B47);
                SimpleTableView playView = createTableView(currentPlayer.Name, backgroundColor, Color.BLACK, 16);
                TeeType teeType = TeeType.getTee(currentPlayer.TeeType);
                if (teeType != null) {
                    SimpleTableViewWrapper wrapper = new SimpleTableViewWrapper(this, playView);
                    wrapper.addLabel(teeType.getName(), teeType.getColor());
                    playerNameLayout.addView(wrapper);
                } else {
                    playerNameLayout.addView(playView);
                }

                // Reads the first player's cell at index 29, then 39, 49 and 59, because index
                // advances by one 10-cell row after each successful pass. A failed pass skips the
                // increment, so the next player reads the same index.
                TableCellBean cellTotal = (TableCellBean) firstAdapter.getItem(index);
                // The total adds the second page's cell at the same index when that page exists,
                // e.g. 40 + 42 = 82. A non-numeric value counts as no score.
                int score = parseScore(cellTotal.value);
                int penalty = cellTotal.Penalty;

                if (secondAdapter != null) {
                    cellTotal = (TableCellBean) secondAdapter.getItem(index);
                    penalty += cellTotal.Penalty;
                    score += parseScore(cellTotal.value);
                }

                // A total of 0 is shown as a blank cell rather than "0".
                String value = score == 0 ? "" : Integer.toString(score);
                scoreLayout.addView(createTableView(value, -9343643, Color.WHITE, 18));

                // A blank score also blanks the penalty; otherwise a zero penalty is shown as " 0
                // ". For example, score 82 with penalty 0 gives " 0 ", and score 82 with penalty 3
                // gives "3".
                value = score == 0 ? "" : penalty == 0 ? " 0 " : String.valueOf(penalty);
                penaltyLayout.addView(createTableView(value, -9343643, Color.WHITE, 18));
                index += 10;
            } catch (Exception e) {
                playerNameLayout.addView(createTableView("", getResources().getColor(R.color.gray_393B47), Color.BLACK, 16));
                scoreLayout.addView(createTableView("", -9343643, Color.WHITE, 18));
                penaltyLayout.addView(createTableView("", -9343643, Color.WHITE, 18));
            }

        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so each of
     * these yields 0 and an unplayed cell adds nothing to the total.
     */
    private static int parseScore(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads the intent to choose between the presenter path and the handler path, applies
     * share-only mode, and wires every click to onClick.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_and_feedback_m, false);
        WindowFlagUtils.clearExtraFlag(getWindow());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);


        // The cached scorecard is the default; a "personal_match_score" extra replaces it when
        // present.
        matchScore = ScoreCache.getInstance().getScorecard();
        MatchScore score = (MatchScore) getIntent().getSerializableExtra("personal_match_score");
        if (score != null) {
            matchScore = score;
        }
        String matchId = getIntent().getStringExtra("personal_match_id");
        String url = getIntent().getStringExtra("personal_replay_url");
        String courseNmae = getIntent().getStringExtra("personal_course_name");
        if (url != null && !url.isEmpty()) {
            replayUrl = url;
        }
        // Presenter path: the match object supplies the id and course name first.
        if (getIntent().getSerializableExtra("match") != null) {
            ResultGroupMatch resultGroupMatch = (ResultGroupMatch) getIntent().getSerializableExtra("match");
            String strId = null;
            if (resultGroupMatch != null) {
                strId = resultGroupMatch.MatchId;
            }
            if (strId != null) {
                this.matchId = strId;
            }
            if (resultGroupMatch != null) {
                String courseName = resultGroupMatch.CourseName;
                if (courseName != null) {
                    this.courseName = courseName;
                }
            }
            // A non-empty "personal_match_id" or "personal_course_name" extra overrides the value
            // taken from the match object.
            if (matchId != null && !matchId.isEmpty()) {
                this.matchId = matchId;
            }
            if (courseNmae != null && !courseNmae.isEmpty()) {
                this.courseName = courseNmae;
            }
            initPresenter();
        } else {
            if (matchId != null && !matchId.isEmpty()) {
                this.matchId = matchId;
            }
            if (courseNmae != null && !courseNmae.isEmpty()) {
                this.courseName = courseNmae;
            }
            // Posting with a 0 delay defers showScoreCard until after onCreate returns, so the
            // share-only setup and listeners below are applied before the card is built.
            showProgressDialog(getString(R.string.hole_loading));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    showScoreCardView(ShareAndFeedBackActivity.this);
                }
            }, 0L);
        }
        // The intent's int, default 1, is stored as text, for example 2 becomes "2".
        shareType = String.valueOf(getIntent().getIntExtra(INTENT_NAME, 1));
        shareOnlyMode = getIntent().getBooleanExtra("share_only_mode", false);
        if (shareOnlyMode) {
            // 仅显示分享，隐藏一些不需要的模块
            ll_feedback.setVisibility(View.GONE);
            View viewById = findViewById(R.id.share_my_page_middle);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }
            View viewById2 = findViewById(R.id.fl_contrainer);
            viewById2.setBackgroundColor(getResources().getColor(R.color.white));
            // The shortcut image fills the width and keeps its aspect ratio by growing in height.
            iv_score_shortcut.setAdjustViewBounds(true);
            iv_score_shortcut.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The container's left padding is moved onto its second child on both sides. With a
            // left padding of 24, ll_share ends with 0 on the left and right, and child 1 gets 24
            // on each side.
            int paddingStart = ll_share.getPaddingLeft();
            ll_share.setPadding(0, ll_share.getPaddingTop(), 0, ll_share.getPaddingBottom());
            if (ll_share.getChildCount() > 1) {
                ll_share.getChildAt(1).setPadding(paddingStart, 0, paddingStart, 0);
            }
            TextView title = findViewById(R.id.title_tv);
            if (title != null) {
                title.setText(R.string.playball_share_title);
            }
            btn_home.setImageResource(R.drawable.icon_h_score_card_close);
        }
        // Listeners are set after the share-only changes, and every click is handled in onClick.
        btn_home.setOnClickListener(this);
        action_btn.setOnClickListener(this);
        btn_commit_feedback.setOnClickListener(this);
        btn_back_home.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        iv_score_shortcut.setOnClickListener(this);
        btn_share_match.setOnClickListener(this);
        btn_share_replay.setOnClickListener(this);
        btn_share_rete.setOnRatingBarChangeListener(this);
    }

    /**
     * The rating is read directly in commitFeedback, so nothing needs to happen on change.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    }


    /**
     * Composes the share image from views built here plus the live card and bottom views, using
     * the sizes share() stored, then saves it and posts a ShareEvent.
     */
    public final void goToshare(RoundImageView littleIcon, TextView userInfo) {

        // 生成二维码
        ImageView detail_iv_qr_icon = new ImageView(this);
        // The QR view is a 90dp square pinned to the footer's right edge and centered vertically.
        int qrSize = CommonUtils.dpToPx(90);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(qrSize, qrSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = CommonUtils.dpToPx(5);
        layoutParams.topMargin = CommonUtils.dpToPx(5);
        layoutParams.bottomMargin = CommonUtils.dpToPx(5);
        Bitmap logoBitmap = AssetImageUtils.loadAssetBitmap("logo.png");
        // The code encodes an invite link carrying mPlayer.Id and is drawn with the logo bitmap
        // loaded from assets.
        Bitmap qrIconBit = QrCodeUtils.createQrCode(
            "https://m.scanapp.example/index.html?f=invite&p=" + mPlayer.Id, qrSize, qrSize, logoBitmap);
        detail_iv_qr_icon.setImageBitmap(qrIconBit);

        detail_iv_qr_icon.setLayoutParams(layoutParams);

        RelativeLayout footerLayout = new RelativeLayout(this);
        // The footer holds the avatar and text built in share() plus the QR code; it is never
        // attached to a window, which is why it is measured and laid out by hand below.
        footerLayout.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        footerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        footerLayout.addView(littleIcon);
        footerLayout.addView(userInfo);
        footerLayout.addView(detail_iv_qr_icon);
        //调用这两个函数成功的关键，否则显示不出view
        // 生成一个view，先measure，然后layout，那么这个view就有了，可以用bitmap来save出来或者canvas来canvas.drawView出来
        footerLayout.measure(View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(footerHeight, View.MeasureSpec.EXACTLY));
        footerLayout.layout(0, 0, cardWidth, footerHeight);

        // Banner
        RelativeLayout banner = new RelativeLayout(this);
        banner.setBackgroundResource(R.drawable.share_my_page_banner);
        LinearLayout.LayoutParams bannerParam = new LinearLayout.LayoutParams(cardWidth, headerHeight);
        banner.setLayoutParams(bannerParam);

        ImageView companyIcon = new ImageView(this);       // 公司图标
        RelativeLayout.LayoutParams companyIconParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        companyIcon.setBackgroundResource(R.drawable.share_my_page_banner_company_icon);
        // The icon gets an id so the company text can be placed BELOW it.
        companyIcon.setId(R.id.share_my_page_banner_company_icon);
        companyIconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        companyIcon.setLayoutParams(companyIconParam);
        banner.addView(companyIcon);

        TextView companyText = new TextView(this);         // 公司名称
        RelativeLayout.LayoutParams companyTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        companyTextParam.addRule(RelativeLayout.BELOW, R.id.share_my_page_banner_company_icon);
        companyTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        companyTextParam.topMargin = CommonUtils.dpToPx(2);
        companyText.setLayoutParams(companyTextParam);
        companyText.setText(R.string.share_my_page_title);
        companyText.setTextColor(Color.WHITE);
        banner.addView(companyText);

        // 分享信息图标行
        RelativeLayout infoRow = new RelativeLayout(this);
        infoRow.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, infoRowHeight));
        infoRow.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        TextView infoRowLeftText = new TextView(this);      // 左边文字
        RelativeLayout.LayoutParams infoRowLeftTextParam = new RelativeLayout.LayoutParams
            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoRowLeftTextParam.leftMargin = CommonUtils.dpToPx(10);
        infoRowLeftTextParam.addRule(RelativeLayout.CENTER_VERTICAL);
        infoRowLeftText.setLayoutParams(infoRowLeftTextParam);
        infoRowLeftText.setText(matchDate);
        infoRowLeftText.setTextSize(16);
        infoRowLeftText.setTextColor(Color.GRAY);

        TextView infoRowCenterText = new TextView(this);    // 中间文字
        RelativeLayout.LayoutParams infoRowCenterTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRowCenterTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoRowCenterText.setLayoutParams(infoRowCenterTextParam);
        // trim removes the leading spaces left when countryName is empty, so the course name stays
        // centered.
        String centerText = (countryName + "  " + courseNameText).trim();
        infoRowCenterText.setText(centerText);
        infoRowCenterText.setTextSize(18);
        infoRowCenterText.setTextColor(Color.WHITE);

        TextView infoRowRightText = new TextView(this);      // 右边文字
        RelativeLayout.LayoutParams infoRowRightTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRowRightTextParam.rightMargin = CommonUtils.dpToPx(10);
        infoRowRightTextParam.addRule(RelativeLayout.CENTER_VERTICAL);
        infoRowRightTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoRowRightText.setLayoutParams(infoRowRightTextParam);
        infoRowRightText.setText(branchName);
        infoRowRightText.setTextSize(16);
        infoRowRightText.setTextColor(Color.GRAY);

        infoRow.addView(infoRowLeftText);
        infoRow.addView(infoRowCenterText);
        infoRow.addView(infoRowRightText);

        // Stacks the banner over the info row; it is measured to exactly infoAreaHeight, which
        // share() sets to headerHeight plus infoRowHeight.
        LinearLayout infoArea = new LinearLayout(this);
        infoArea.setOrientation(LinearLayout.VERTICAL);
        infoArea.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        infoArea.addView(banner);
        infoArea.addView(infoRow);
        infoArea.measure(
            View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(infoAreaHeight, View.MeasureSpec.EXACTLY));
        infoArea.layout(0, 0, cardWidth, infoAreaHeight);

        ViewSizing.measureAndLayout(scoreCardLayout, cardWidth, cardHeight);
        ViewSizing.measureAndLayout(bottomView, cardWidth, bottomViewHeight);

        // Each part gets its own bitmap at its own height, and blackParent is sized to totalHeight
        // to hold them all; RGB_565 has no alpha channel, so every part is drawn opaque.
        Bitmap scoreBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.RGB_565);
        Bitmap blackLeft = Bitmap.createBitmap(cardWidth, bottomViewHeight, Bitmap.Config.RGB_565);
        Bitmap blackInfoArea = Bitmap.createBitmap(cardWidth, infoAreaHeight, Bitmap.Config.RGB_565);
        Bitmap blackFooter = Bitmap.createBitmap(cardWidth, footerHeight, Bitmap.Config.RGB_565);
        Bitmap blackParent = Bitmap.createBitmap(cardWidth, totalHeight, Bitmap.Config.RGB_565);
        Canvas canvasScoreCard = new Canvas(scoreBitmap);
        Canvas canvasBlackLeft = new Canvas(blackLeft);
        Canvas canvasBlackInfoArea = new Canvas(blackInfoArea);
        Canvas canvasBlackFooter = new Canvas(blackFooter);
        Canvas canvasParent = new Canvas(blackParent);

        scoreCardLayout.draw(canvasScoreCard);
        bottomView.draw(canvasBlackLeft);
        infoArea.draw(canvasBlackInfoArea);
        footerLayout.draw(canvasBlackFooter);
        // Parts are stacked top to bottom with one spacing gap after the info area and one before
        // the footer. At a density of 2, with a 400px card and an 80px bottom view, the card
        // starts at y=370, the bottom view at 770 and the footer at 860, which ends at 1060 =
        // totalHeight.
        int y = infoAreaHeight + spacing;
        // The background color fills the parent first, so the spacing gaps show it.
        canvasParent.drawColor(getResources().getColor(R.color.share_bg));
        canvasParent.drawBitmap(blackInfoArea, 0, 0, null);
        canvasParent.drawBitmap(scoreBitmap, 0, y, null);
        // The pager is switched to page 1 and the card is redrawn into the same scoreBitmap. This
        // reuse works because the first page's pixels were already copied to the parent. In the
        // example above, page two lands at y=770 and everything below it moves down by cardHeight.
        if (pageViews.size() > 1) {
            viewPager.setCurrentItem(1, false);
            scoreCardLayout.draw(canvasScoreCard);
            y += cardHeight;
            canvasParent.drawBitmap(scoreBitmap, 0, y, null);
        }
        canvasParent.drawBitmap(blackLeft, 0, y + cardHeight, null);
        canvasParent.drawBitmap(blackFooter, 0, y + cardHeight + bottomViewHeight + spacing, null);
        canvasParent.save();
        canvasParent.restore();
        // Written under "images" as "scorecard.png"; onEventMainThread and shareScorecardImage
        // later read it through ImageFileUtils.getScorecardPath().
        ImageFileUtils.saveBitmap(blackParent, "images", "scorecard.png");

        // The intermediate bitmaps are recycled only after they have been drawn onto blackParent.
        blackInfoArea.recycle();
        scoreBitmap.recycle();
        blackLeft.recycle();
        blackFooter.recycle();

        // 更新显示
        EventBus.getDefault().post(new ShareEvent(0));
    }

    /**
     * Handles the ShareEvent posted at the end of goToshare. After 500 ms it closes the progress
     * dialog and loads the saved image into the shortcut view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareEvent event) {
        iv_score_shortcut.postDelayed(new Runnable() {
            @Override public void run() {
                dismissProgressDialog();
                // 显示图片
                Bitmap bitmap = BitmapFactory.decodeFile(ImageFileUtils.getScorecardPath());
                iv_score_shortcut.setImageBitmap(bitmap);
            }
        }, 500);
    }

    /**
     * Reads the laid-out card sizes, fixes the header, info row, footer and spacing sizes, and
     * builds the avatar and text for the footer. goToshare then runs once the avatar is ready.
     */
    public final void share() {
        cardWidth = scoreCardLayout.getWidth();
        cardHeight = scoreCardLayout.getHeight();
        bottomViewHeight = bottomView.getHeight();
        headerHeight = CommonUtils.dpToPx(130);
        infoRowHeight = CommonUtils.dpToPx(50);
        infoAreaHeight = headerHeight + infoRowHeight;
        footerHeight = CommonUtils.dpToPx(100);
        spacing = CommonUtils.dpToPx(5);
        // The base height covers one card page; at a density of 2 with a 400px card and an 80px
        // bottom view, this gives 360 + 80 + 400 + 200 + 20 = 1060.
        totalHeight = infoAreaHeight + bottomViewHeight + cardHeight + footerHeight + (spacing * 2);
        // Going back to page 0 makes the first capture in goToshare show the first page; a second
        // page adds one more cardHeight.
        if (pageViews.size() > 1) {
            viewPager.setCurrentItem(0, false);
            totalHeight += cardHeight;
        }

        final RoundImageView littleIcon = new RoundImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(70), CommonUtils.dpToPx(70));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = CommonUtils.dpToPx(20);
        littleIcon.setLayoutParams(layoutParams);
        // The avatar gets an id so userInfo can be placed RIGHT_OF it.
        littleIcon.setId(R.id.share_my_page_little_icon);
        littleIcon.setPadding(3);
        littleIcon.setBackground(getResources().getColor(R.color.share_bg));

        final TextView userInfo = new TextView(this);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.share_my_page_little_icon);
        layoutParams3.leftMargin = CommonUtils.dpToPx(15);
        userInfo.setLayoutParams(layoutParams3);
        userInfo.setText("我是" + mPlayer.Name + "\n长按二维码加入EXAMPLEAPP,和我一起打球");
        userInfo.setTextColor(Color.WHITE);
        userInfo.setTextSize(18);

        // With an icon set, composition waits for Glide; without one, it proceeds at once with the
        // bundled logo.
        if (!TextUtils.isEmpty(mPlayer.Icon)){
            Glide.with(this)
                    .load(AppConfig.getImageBaseUrl("https://oss.mainsite.example/") + "icon" + mPlayer.Icon)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed load still produces an image, using the bundled logo;
                            // returning true tells Glide the failure is already handled.
                            littleIcon.setImageResource(R.drawable.logo_share);
                            goToShareWithViews(ShareAndFeedBackActivity.this, littleIcon, userInfo);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide also deliver the bitmap to littleIcon
                            // through into().
                            littleIcon.setImageBitmap(resource);
                            goToShareWithViews(ShareAndFeedBackActivity.this, littleIcon, userInfo);
                            return false;
                        }
                    })
                    .into(littleIcon);
        } else {
            littleIcon.setImageResource(R.drawable.logo_share);
            goToshare(littleIcon,userInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so ShareEvents stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 比赛分享
     */
    public final void shareMatchReplay() {
        // A replay cannot be shared without a match id, so the method shows an error toast and
        // stops.
        if (matchId == null || matchId.isEmpty()) {
            ToastUtils.showToastResId(this, R.string.share_get_replay_error);
            return;
        }
        String shareUrl;
        // A replay URL passed in the intent wins over the one built from matchId.
        if (replayUrl != null && !replayUrl.isEmpty()) {
            shareUrl = replayUrl;
        } else {
            shareUrl = "https://live.livesite.example/replay/leaderboard?match_id=" + matchId;
        }
        String title;
        // A known course name is prefixed to the title string; otherwise the generic title string
        // is used.
        if (courseName != null && !courseName.isEmpty()) {
            title = courseName + getString(R.string.share_title2);
        } else {
            title = getString(R.string.share_title1);
        }
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf(title, getString(R.string.share_description), shareUrl, null);
        // Image downloads block, so they run on a new thread, and the share panel is opened back
        // on the UI thread once they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // The player's avatar is tried first and the default match icon second; each is
                // scaled to 150x150, and a failure at either step only leaves bitmap null.
                if (mPlayer != null && mPlayer.Icon != null && !mPlayer.Icon.isEmpty()) {
                    Bitmap image;
                    try (InputStream in = new URL(AppConfig.getImageBaseUrl("https://oss.mainsite.example/") + "icon" + mPlayer.Icon).openStream()) {
                        image = BitmapFactory.decodeStream(in);
                        if (image != null){
                            bitmap = Bitmap.createScaledBitmap(image, 150, 150,true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    try (InputStream in = new URL(AppConfig.getImageBaseUrl("https://oss.mainsite.example/") + "match/icon/app.jpg").openStream()) {
                        Bitmap image = BitmapFactory.decodeStream(in);
                        if (image != null){
                            bitmap = Bitmap.createScaledBitmap(image, 150, 150,true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When both downloads fail, no logo is set and the share panel opens without one.
                if (bitmap != null) {
                    ShareUtils.newInstance().setShareLogoBitmap(bitmap);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.newInstance().show(getActivityContext(ShareAndFeedBackActivity.this));
                    }
                });
            }
        }).start();
    }

    /**
     * Shares the saved scorecard file with empty title, description and link, so it relies on
     * goToshare having written that file.
     */
    public final void shareScorecardImage() {
        String shareBitmapPath = ImageFileUtils.getScorecardPath();
        ShareUtils.newInstance().setShareInf("", "", "", null);
        ShareUtils.newInstance().setShareImagePath(shareBitmapPath);
        ShareUtils.newInstance().show(mContext);
    }

    /**
     * Failure callbacks from the contract are ignored.
     */
    @Override public void onFail(int type) {

    }
}
