/*
 * A landscape activity that shows a round's scorecard as one or two paged tables, with player
 * names and totals beside them, and can share the whole card as a single image. onCreate starts
 * the presenter, whose callbacks build the screen. onCardView adds a table page each time it is
 * called, onRecordTabViewTitle gives the pages to the pager, and onRecordTabView fills in the
 * title and the per-player columns. Views found in prepareView are used by the later callbacks, so
 * the first onCardView has to come before them. share measures the on-screen card and sets size
 * fields, and goToshare reads those fields to stack header, card pages, label and footer into one
 * bitmap.
 */
package com.caldelio.helper.play.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.helper.R;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.FrameBaseActivity;
import com.caldelio.helper.play.card.abs.SimplePaintImpl;
import com.caldelio.helper.play.card.abs.TablePaintImpl;
import com.caldelio.helper.play.record.abs.HoleRecordContract;
import com.caldelio.helper.play.record.action.HoleRecordPresenter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.view.RoundImageView;
import com.caldelio.helper.view.SimpleTableView;
import com.caldelio.helper.view.XTableLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseTableAdapter;
import app.adapter.TableAdapter;

import app.track.view.MarkAdapter;

import app.util.ActionRegistry;
import app.util.ViewSizing;
import app.util.WindowFlagUtils;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

public class WatchCardA extends FrameBaseActivity<HoleRecordContract.View<ResultGroupMatch>, HoleRecordPresenter> implements HoleRecordContract.View<ResultGroupMatch>, View.OnClickListener {

	private Resources mResources;
	/**
	 * Real screen width in pixels, including system bars.
	 */
	private int width;
	/**
	 * Height budget from which every table row and header cell height is derived. See onCreate for
	 * how it is computed.
	 */
	private int height;
	/**
	 * 0 until the first onCardView and 1 after it. It decides whether a call builds the first page
	 * or a later one.
	 */
	private int flag;
	private TableAdapter mTableAdapter1;
	/**
	 * Null while only one page exists. onRecordTabView then totals the first page alone.
	 */
	private TableAdapter mTableAdapter2;

	private LinearLayout card_main;
	private LinearLayout card_view;
	View card_label;

	private LinearLayout card_left_ll;
	private LinearLayout card_right_ll;
	private LinearLayout card_right_gc;

	private SimpleTableView card_gc;
	private SimpleTableView card_right_par;

	private ViewStub viewStub;
	private ViewPager card_pager;
	private List<View> mViews;

	private XTableLayout tablelayout1;
	private XTableLayout tablelayout2;

	private TextView back_btn;
	private ImageView action_btn;
	private TextView title_tv, action_tv;

	/**
	 * These sizes are set in share from the current on-screen layout and dp values, and read by
	 * goToshare when building and stacking the share bitmaps.
	 */
	private int topLogoH;
	private int topLabelH;
	private int topH;
	private int bottomH;
    private int cardH;
	private int cardW;
	private int labelH;
	private int margin;
	private int totalH;
	/**
	 * Read from the "sb" intent extra. A non-zero value selects which event is logged after
	 * sharing.
	 */
	private int shareFlag;

	private TablePaintImpl mTablePaint;
	private SimplePaintImpl mSimplePaint;

	/**
	 * The texts below are filled by onRecordTabView and reused by onFail and by the header of the
	 * shared image.
	 */
	private String leftText;
	private String centerText;
	private String rightText;
	private String locationText;

	private ProgressBar card_progressbar;

	/**
	 * Full width and content height, with LinearLayout params, for one table page.
	 */
	private XTableLayout createTableLayout() {
		XTableLayout tableLayout = new XTableLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tableLayout.setLayoutParams(layoutParams);
		return tableLayout;
	}

	/**
	 * Builds a single cell for the side columns. Its height is height × ratioWide / 10, so it
	 * scales with the same height budget as the header cells sized in prepareView.
	 */
	private SimpleTableView createTableView(String text, int bgColor, int textColor, int textSize) {
		SimpleTableView tableView = new SimpleTableView(this);
		tableView.setUpPaint(mSimplePaint);
		tableView.setHeight((int) (height * BaseTableAdapter.ratioWide / 10.0F));
		tableView.setTextSize(textSize);
		tableView.setBackground(bgColor);
		tableView.setTextColor(textColor);
		tableView.data(text);
		return tableView;
	}

	@Override
	public void onHoleView(HoleScoreAdapter holeAdapterFront, HoleScoreAdapter holeAdapterBack, String hole1, String hole2) {

	}

	/**
	 * Each call builds one table page from its list of cells. Every call replaces the text of the
	 * par header with the value of the page just built, so after two calls it shows "72".
	 */
	@Override
	public void onCardView(List<TableCellBean> list) {
		String headText;
		if (flag == 0) {
			// A ViewStub can be inflated only once, which the flag guards. prepareView then finds
			// the card views and creates mViews before the page is added to it.
			viewStub.inflate();
			prepareView();
			TableAdapter tA = new TableAdapter(this, list, 10, 10, height, mSimplePaint, mTablePaint);
			mTableAdapter1 = tA;
			tablelayout1.setAdapter(tA);
			flag = 1;
			mViews.add(tablelayout1);
			headText = "36";
		} else {
			// Every call after the first creates a new second layout and adds it to mViews.
			tablelayout2 = createTableLayout();
			TableAdapter tA = new TableAdapter(this, list, 10, 10, height, mSimplePaint, mTablePaint);
			mTableAdapter2 = tA;
			tablelayout2.setAdapter(tA);
			mViews.add(tablelayout2);
			headText = "72";
		}
		card_right_par.data(headText);
		// The header cell text is reset on every page build.
		card_gc.data(" 0 ");
	}

	@Override
	public void onCardItemView(TableCellBean hodeScoreBean, int type) {

	}

	/**
	 * After any configuration change the activity locks itself to landscape and restarts with the
	 * same intent, so the whole screen is rebuilt from scratch.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Sets up the window and the sizes before the layout, then starts the presenter, which calls
	 * back into the methods below to fill the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		mTablePaint = new TablePaintImpl();
		mSimplePaint = new SimplePaintImpl();
		mResources = getResources();
		width = displayMetrics.widthPixels;
		// About 90% of the real height left after 41dp is taken off. For example, 1080 px tall at
		// density 3 gives (1080 - 123) × 2.7 / 3 = 861.3, stored as 861.
		height = (int) ((displayMetrics.heightPixels - CommonUtils.dpToPx(41)) * 2.7 / 3.0);
		setContentView(R.layout.activity_card);
		WindowFlagUtils.clearExtraFlag(getWindow());
		card_progressbar = (ProgressBar) findViewById(R.id.card_progressbar);
		viewStub = (ViewStub) findViewById(R.id.card_vs);
		// The presenter is started, then loaded, then given its parameters, in that order. The
		// view callbacks that follow rely on the stub views and fields set above.
		mPresenter.start();
		mPresenter.load();
		mPresenter.initParams();
		ActionRegistry.getEventLogAction().getMessage(this, null, "2015.2");
	}

	@Override
	public HoleRecordPresenter createPresenter() {
		return new HoleRecordPresenter(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPresenter.doDettach();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onHoleScore(int total) {

	}

	@Override
	public void onError(int code) {

	}

	@Override
	public void onFinishAlert(String status) {

	}

	@Override
	public void onFinishAlertFail() {

	}

	@Override
	public void onShowWheel(int par, int legArea, int payType, int legAreaCount) {

	}

	@Override
	public void onWheelView(MarkAdapter markAdapter, StringWheelAdapter... stringWheelAdapter) {

	}

	@Override
	public void onSetHoleInf(Hole hole) {

	}

	@Override
	public void onCloseQuick() {

	}

	/**
	 * Back logs an event and closes the screen, and the share icon starts image sharing. Any other
	 * view id is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_base_back:
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.17");
				finish();
				break;
			case R.id.btnAction:
				share();
				break;
		}
	}

	@Override
	public void onSelectedRecord(ResultGroupScore resultGroupScore, int dataPosition) {

	}

	/**
	 * Binds the action bar and card views and sizes the fixed header cells. It must run after the
	 * ViewStub is inflated and before any page is added to mViews, which it creates.
	 */
	public void prepareView() {
		// The ratios are static fields on BaseTableAdapter. They are reset before the header
		// heights below read them.
		BaseTableAdapter.resetRatios();
		View topView = findViewById(R.id.vActionBar);
		back_btn = (TextView) topView.findViewById(R.id.btn_base_back);
		title_tv = (TextView) topView.findViewById(R.id.tvTitle);
		action_tv = (TextView) topView.findViewById(R.id.btn_action);
		action_btn = (ImageView) topView.findViewById(R.id.btnAction);
		action_btn.setVisibility(View.VISIBLE);
		action_btn.setImageResource(R.drawable.ic_menu_share_holo_dark);
		back_btn.setOnClickListener(this);
		action_btn.setOnClickListener(this);

		card_main = (LinearLayout) findViewById(R.id.card_main);
		card_view = (LinearLayout) findViewById(R.id.card_view);
		card_label = findViewById(R.id.card_label);
		View v = card_label.findViewById(R.id.card_label_ll);
		v.setVisibility(View.VISIBLE);
		card_left_ll = (LinearLayout) findViewById(R.id.card_left_ll);
		card_right_ll = (LinearLayout) findViewById(R.id.card_right_ll);
		card_right_gc = (LinearLayout) findViewById(R.id.card_right_gc);
		card_pager = (ViewPager) findViewById(R.id.card_pager);

		// Holds at most the two table pages the pager shows: front first, then back.
		mViews = new ArrayList<>(2);

		tablelayout1 = createTableLayout();
		SimpleTableView card_title_l = (SimpleTableView) findViewById(R.id.card_title_l);
		SimpleTableView card_title_fl = (SimpleTableView) findViewById(R.id.card_title_fl);
		SimpleTableView card_title_mid = (SimpleTableView) findViewById(R.id.card_title_mid);
		SimpleTableView card_title_ll = (SimpleTableView) findViewById(R.id.card_title_ll);

		card_right_par = (SimpleTableView) findViewById(R.id.card_right_par);
		card_gc = (SimpleTableView) findViewById(R.id.card_gc);

		// Header cells use height × ratio / 10. The title, mid and last-title cells use the
		// compact ratio, while the second title, par and total-header cells use the standard
		// ratio.
		card_title_l.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioCompact / 10.0F)));
		card_title_fl.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioStandard / 10.0F)));
		card_right_par.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioStandard / 10.0F)));
		card_gc.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioStandard / 10.0F)));
		card_title_mid.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioCompact / 10.0F)));
		card_title_ll.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * BaseTableAdapter.ratioCompact / 10.0F)));

		shareFlag = getIntent().getIntExtra("sb", 0);
	}

	/**
	 * Only type -1 changes anything. It swaps the share icon for a text line of date, course and
	 * tees, and pins the title to the left of that text with a 25dp gap. It uses views bound in
	 * prepareView.
	 */
	@Override
	public void onFail(int type) {
		if (type == -1) {
			back_btn.setText(R.string.common_back);
			title_tv.setText(R.string.activity_card_title);
			RelativeLayout.LayoutParams tvTitleLayoutParams = (RelativeLayout.LayoutParams) title_tv.getLayoutParams();
			tvTitleLayoutParams.addRule(RelativeLayout.LEFT_OF, action_tv.getId());
			tvTitleLayoutParams.rightMargin = CommonUtils.dpToPx(25);
			title_tv.setLayoutParams(tvTitleLayoutParams);
			action_btn.setVisibility(View.GONE);
			action_tv.setVisibility(View.VISIBLE);
			action_tv.setText(leftText + "   " + centerText + "   " + rightText);
		}
	}

	@Override
	public boolean isChecked(int position) {
		return false;
	}

	@Override
	public void onRecordTabViewTitle(ResultGroupMatch Round) {
		// Both table pages are built by now (onCardView), so the pager gets them.
		card_pager.setAdapter(new GuidePagerAdapter(mViews));
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onRecordTabView(ResultGroupMatch Round, int dataPosition) {
		// A missing country name becomes an empty string so the title and the share header join
		// without the text "null".
		locationText = Round.CountryName;
		if (locationText == null) {
			locationText = "";
		}
		// Reformats the round date from compact yyyyMMdd into spaced "yyyy / MM / dd" form.
		leftText = CommonUtils.convertDateFormat(Round.StatTime, "yyyyMMdd", "yyyy / MM / dd");
		rightText = Round.OutBranchName + " " + Round.InBranchName;
		centerText = Round.CourseName;
		title_tv.setText(leftText + "   " + locationText + "  " + centerText + "   " + rightText);

		// Up to four players each get one cell in three columns: a name cell on the left, a score
		// total and a penalty total on the right. Nothing is added until the first page's adapter
		// exists.
		if (mTableAdapter1 != null) {
			// The total for each player is read from a fixed cell index that grows by 10 per
			// player: count 0 reads item 29, count 1 item 39, count 2 item 49 and count 3 item 59.
			int i = 29;
			for (int count = 0; count < 4; count++) {
				boolean nameAdded = false;
				try {
					ResultGroupPlayer resultGroupPlayer = Round.Players.get(count);
					SimpleTableView card_left_img = createTableView(resultGroupPlayer.Name, mResources.getColor(R.color.color_f5f5f5), Color.BLACK, 16);
					// A known tee code wraps the name cell in a strip labelled with the tee's name
					// and colour. An unknown code leaves the plain name cell.
					TeeType teeType = TeeType.getTee(resultGroupPlayer.TeeType);
					if (teeType != null) {
						SimpleTableViewWrapper wrapper = new SimpleTableViewWrapper(this, card_left_img);
						wrapper.addLabel(teeType.getName(), teeType.getColor());
						card_left_ll.addView(wrapper);
					} else {
						card_left_ll.addView(card_left_img);
					}
					// Marks that this player's name cell is already in the left column, so the
					// catch block does not add a second one.
					nameAdded = true;

					TableCellBean hodeScoreBean1 = (TableCellBean) mTableAdapter1.getItem(i);
					// The front-page total is added to the back-page total at the same index when
					// a second page exists. For example, 40 + 42 gives 82, and penalties add the
					// same way.
					int total = Integer.parseInt(hodeScoreBean1.value);
					int gcTotal = hodeScoreBean1.Penalty;
					if (mTableAdapter2 != null) {
						TableCellBean hodeScoreBean3 = (TableCellBean) mTableAdapter2.getItem(i);
						total += Integer.parseInt(hodeScoreBean3.value);
						gcTotal += hodeScoreBean3.Penalty;
					}
					// A zero score total shows as an empty cell.
					String scoreTotalStr = total == 0 ? "" : Integer.toString(total);
					card_right_ll.addView(createTableView(scoreTotalStr, 0XFF716D65, Color.WHITE, 18));

					// The penalty cell is blank when there is no score. It shows " 0 " when there
					// is a score but no penalty. So totals of 82 and 0 give "82" and " 0 ".
					String gcTotalStr = total == 0 ? "" : (gcTotal == 0 ? " 0 " : String.valueOf(gcTotal));
					card_right_gc.addView(createTableView(gcTotalStr, 0XFF716D65, Color.WHITE, 18));
					i = i + 10;
				} catch (Exception e) {
					SimpleTableView card_left_img = createTableView("", mResources.getColor(R.color.color_f5f5f5), Color.BLACK, 16);
					if (!nameAdded) {
						card_left_ll.addView(card_left_img);
					}
					card_right_ll.addView(createTableView("", 0XFF716D65, Color.WHITE, 18));
					card_right_gc.addView(createTableView("", 0XFF716D65, Color.WHITE, 18));
					i = i + 10;
				}
			}
		}
	}

	@Override
	public void onTabSelectView(int flag) {

	}

	/**
	 * Assembles the share image. It builds and lays out an off-screen footer (avatar, info text,
	 * image on the right) and header (logo band plus a date, course and tees row). It draws each
	 * piece and the on-screen card into RGB_565 bitmaps, stacks them into one bitmap of totalH,
	 * saves it as a PNG and opens the share sheet.
	 */
	private void goToshare(RoundImageView card_sharetop_logo, TextView card_share_info) {
		//背景
		RelativeLayout card_sharebottom_rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(cardW, RelativeLayout.LayoutParams.WRAP_CONTENT);
		card_sharebottom_rl.setLayoutParams(cardLayoutParams);
		card_sharebottom_rl.setBackgroundColor(getResources().getColor(R.color.trans));
		//二维码
		ImageView card_share_right_img = new ImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(90), CommonUtils.dpToPx(90));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = CommonUtils.dpToPx(5);
		layoutParams.topMargin = CommonUtils.dpToPx(5);
		layoutParams.bottomMargin = CommonUtils.dpToPx(5);
		card_share_right_img.setImageResource(R.drawable.pic);
		card_share_right_img.setLayoutParams(layoutParams);

		card_sharebottom_rl.addView(card_sharetop_logo);
		card_sharebottom_rl.addView(card_share_info);
		card_sharebottom_rl.addView(card_share_right_img);
		// These views are never attached to a window, so they are measured and laid out by hand to
		// exact sizes before they can be drawn into a bitmap.
		card_sharebottom_rl.measure(View.MeasureSpec.makeMeasureSpec(cardW, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bottomH, View.MeasureSpec.EXACTLY));
		card_sharebottom_rl.layout(0, 0, cardW, bottomH);

		//fileLogo
		RelativeLayout card_sharetop_ll = new RelativeLayout(this);
		card_sharetop_ll.setBackgroundResource(R.drawable.card_share_top_logo);
		LinearLayout.LayoutParams cardsharetop_ll_layoutParams = new LinearLayout.LayoutParams(cardW, topLogoH);

		card_sharetop_ll.setLayoutParams(cardsharetop_ll_layoutParams);
		//logo
		ImageView card_sharetop_logo_img = new ImageView(this);
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		card_sharetop_logo_img.setBackgroundResource(R.drawable.card_share_voo);
		card_sharetop_logo_img.setId(R.id.card_share_top_logo_img);
		logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		card_sharetop_logo_img.setLayoutParams(logoLayoutParams);
		//logoTips
		TextView card_share_toptips = new TextView(this);
		RelativeLayout.LayoutParams logoTessLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoTessLayoutParams.addRule(RelativeLayout.BELOW, R.id.card_share_top_logo_img);
		logoTessLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoTessLayoutParams.topMargin = CommonUtils.dpToPx(2);
		card_share_toptips.setLayoutParams(logoTessLayoutParams);
		card_share_toptips.setText(R.string.card_sharetips);
		card_share_toptips.setTextColor(Color.WHITE);

		card_sharetop_ll.addView(card_sharetop_logo_img);
		card_sharetop_ll.addView(card_share_toptips);
		//fileTips
		RelativeLayout card_sharetop_tips_ll = new RelativeLayout(this);
		card_sharetop_tips_ll.setLayoutParams(new RelativeLayout.LayoutParams(cardW, topLabelH));
		card_sharetop_tips_ll.setBackgroundColor(getResources().getColor(R.color.trans));
		//tips左
		TextView card_share_left_text = new TextView(this);
		RelativeLayout.LayoutParams cardshareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardshareLayoutParams.leftMargin = CommonUtils.dpToPx(10);
		cardshareLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		card_share_left_text.setLayoutParams(cardshareLayoutParams);
		card_share_left_text.setText(leftText);
		card_share_left_text.setTextSize(16);
		card_share_left_text.setTextColor(Color.GRAY);
		//tips中
		TextView card_share_center_text = new TextView(this);
		cardshareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardshareLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		card_share_center_text.setLayoutParams(cardshareLayoutParams);
		// The location and course are joined and trimmed, so an empty location leaves no leading
		// spaces.
		card_share_center_text.setText((locationText + "  " + centerText).trim());
		card_share_center_text.setTextSize(18);
		card_share_center_text.setTextColor(Color.WHITE);
		//tips右
		TextView card_share_right_text = new TextView(this);
		cardshareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardshareLayoutParams.rightMargin = CommonUtils.dpToPx(10);
		cardshareLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cardshareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		card_share_right_text.setLayoutParams(cardshareLayoutParams);
		card_share_right_text.setText(rightText);
		card_share_right_text.setTextSize(16);
		card_share_right_text.setTextColor(Color.GRAY);
		//添加tips
		card_sharetop_tips_ll.addView(card_share_left_text);
		card_sharetop_tips_ll.addView(card_share_center_text);
		card_sharetop_tips_ll.addView(card_share_right_text);

		LinearLayout card_sharetop_cardView = new LinearLayout(this);
		card_sharetop_cardView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams toplayoutParams = new LinearLayout.LayoutParams(cardW, LinearLayout.LayoutParams.WRAP_CONTENT);
		card_sharetop_cardView.setLayoutParams(toplayoutParams);

		card_sharetop_cardView.addView(card_sharetop_ll);
		card_sharetop_cardView.addView(card_sharetop_tips_ll);
		// The header is forced to exactly topH, the logo band plus the info row, matching the
		// space reserved for it in totalH.
		card_sharetop_cardView.measure(View.MeasureSpec.makeMeasureSpec(cardW, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(topH, View.MeasureSpec.EXACTLY));
		card_sharetop_cardView.layout(0, 0, cardW, topH);
		ViewSizing.measureAndLayout(card_view, cardW, cardH);
		// RGB_565 keeps no alpha. The composite gets its background from the drawColor fill below,
		// and each piece is copied over it.
		Bitmap card_bitmap = Bitmap.createBitmap(cardW, cardH, Bitmap.Config.RGB_565);
		Canvas cardCanvas = new Canvas(card_bitmap);
		card_view.draw(cardCanvas);
		Bitmap card_bitmap_label = Bitmap.createBitmap(cardW, labelH, Bitmap.Config.RGB_565);
		Canvas viewCanvas = new Canvas(card_bitmap_label);
		card_label.draw(viewCanvas);
		Bitmap card_bitmap_top = Bitmap.createBitmap(cardW, topH, Bitmap.Config.RGB_565);
		viewCanvas = new Canvas(card_bitmap_top);
		card_sharetop_cardView.draw(viewCanvas);
		Bitmap card_bitmap_bottom = Bitmap.createBitmap(cardW, bottomH, Bitmap.Config.RGB_565);
		viewCanvas = new Canvas(card_bitmap_bottom);
		card_sharebottom_rl.draw(viewCanvas);
		Bitmap card_bitmap_all = Bitmap.createBitmap(cardW, totalH, Bitmap.Config.RGB_565);
		viewCanvas = new Canvas(card_bitmap_all);
		// The first card page starts below the header plus one margin. For example, at density 3
		// topH is 390 + 150 = 540 and the margin is 15, so the card starts at 555.
		int height2 = topH + margin;

		//topColor
		viewCanvas.drawColor(getResources().getColor(R.color.card_two));
		viewCanvas.drawBitmap(card_bitmap_top, 0, 0, null);
		viewCanvas.drawBitmap(card_bitmap, 0, height2, null);
		// share turned the pager to page 0 before this, so the first capture holds the front page,
		// and share already added an extra cardH to totalH for the second page.
		if (mViews.size() > 1) {
			// redraw the card bitmap with the second page before stacking it below the first
			card_pager.setCurrentItem(1, false);
			card_view.draw(cardCanvas);
			height2 = height2 + cardH;
			viewCanvas.drawBitmap(card_bitmap, 0, height2, null);
		}

		// The label goes just below the last card page, and the footer goes one margin below the
		// label. For one page with cardH 600 and labelH 60, the label is at 1155 and the footer at
		// 1230, ending at totalH 1530.
		viewCanvas.drawBitmap(card_bitmap_label, 0, cardH + height2, null);
		viewCanvas.drawBitmap(card_bitmap_bottom, 0, height2 + cardH + labelH + margin, null);
		viewCanvas.save();
		viewCanvas.restore();

		// The composite is written to a fixed name, so each share overwrites the previous image.
		// The part bitmaps are recycled after it is saved.
		ImageFileUtils.saveBitmap(card_bitmap_all, "images", "scorecard.png");
		card_bitmap_top.recycle();
		card_bitmap.recycle();
		card_bitmap_label.recycle();
		card_bitmap_bottom.recycle();

		String sharepath = ImageFileUtils.getScorecardPath();
		ShareUtils.newInstance().setShareInf("", "", "", null);
		ShareUtils.newInstance().setShareImagePath(sharepath);
		ShareUtils.newInstance().show(this);
		card_progressbar.setVisibility(View.GONE);
		// The logged event depends on the "sb" extra read in prepareView.
		if (shareFlag != 0) {
			ActionRegistry.getEventLogAction().getMessage(this, null, "2015.2.2");
		} else {
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.16");
		}
	}

	/**
	 * Starts sharing. It shows progress, takes the card and label sizes from the current on-screen
	 * layout, resets the pager to the first page and builds the footer avatar and text. Then it
	 * hands over to goToshare directly or after the avatar load.
	 */
	private void share() {
		card_progressbar.setVisibility(View.VISIBLE);
		// These sizes come from the laid-out views, so share only gives a full image after the
		// card is on screen with non-zero width and height.
		cardW = card_view.getWidth();
		cardH = card_view.getHeight();
		labelH = card_label.getHeight();
		topLogoH = CommonUtils.dpToPx(130);
		topLabelH = CommonUtils.dpToPx(50);
		topH = topLogoH + topLabelH;
		bottomH = CommonUtils.dpToPx(100);
		margin = CommonUtils.dpToPx(5);
		// One card page plus two margins: one under the header and one above the footer. With
		// density 3, cardH 600 and labelH 60, this is 540 + 60 + 600 + 300 + 30 = 1530.
		totalH = topH + labelH + cardH + bottomH + margin * 2;

		// With two pages, the pager is set to page 0 so goToshare captures the front first, and
		// space for a second card height is added. That gives 2130 in the example.
		if (mViews.size() > 1) {
			card_pager.setCurrentItem(0, false);
			totalH = totalH + cardH;
		}

		final RoundImageView card_sharetop_logo = new RoundImageView(this);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(70), CommonUtils.dpToPx(70));
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		logoParams.leftMargin = CommonUtils.dpToPx(20);
		card_sharetop_logo.setLayoutParams(logoParams);
		card_sharetop_logo.setId(R.id.card_sharetop_logo);
		card_sharetop_logo.setPadding(3);
		card_sharetop_logo.setBackground(getResources().getColor(R.color.card_two));
		final TextView card_share_info = new TextView(this);
		logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		logoParams.addRule(RelativeLayout.RIGHT_OF, R.id.card_sharetop_logo);
		logoParams.leftMargin = CommonUtils.dpToPx(15);
		card_share_info.setLayoutParams(logoParams);
		card_share_info.setText("我是" + mPlayer.Name + "\n长按二维码加入FAIRWAYCLUB,和我一起打球");
		card_share_info.setTextColor(Color.WHITE);
		card_share_info.setTextSize(18);
		// With an icon, goToshare runs once the avatar load ends; if it fails, the default head
		// image is used. Without an icon, the default head image
		// is used at once.
		if (!TextUtils.isEmpty(mPlayer.Icon)) {
			Glide.with(this).load(AppConfig.getImageBaseUrl("https://images.example/") + "icon" + mPlayer.Icon).asBitmap().listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					card_sharetop_logo.setImageResource(R.drawable.main_rookie_model_image_head);
					goToshare(card_sharetop_logo, card_share_info);
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					card_sharetop_logo.setImageBitmap(resource);
					goToshare(card_sharetop_logo, card_share_info);
					return false;
				}
			}).into(card_sharetop_logo);
		} else {
			card_sharetop_logo.setImageResource(R.drawable.main_rookie_model_image_head);
			goToshare(card_sharetop_logo, card_share_info);
		}
	}
}
