/*
 * Full-screen activity that shows a recorded team match hole track over a hole image and lets the
 * user step between holes. It builds its views, hands itself to a TrackRebuildPresenter as the
 * TeamMatchRecordCallback, and asks the presenter to initialise and select the hole index from the
 * intent extra indexFromScoreBox. It then builds the quick-hole and green image dialogs. The
 * presenter drives the screen through the callback methods: loading state, hole info, score,
 * quick-hole grids, track bitmap mapping and the trace record list. Hole buttons are unhooked
 * while a load is shown and hooked again on bitmap success or failure.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackViewUtils;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchSeeTrackA extends BaseActivity implements
		View.OnClickListener,TeamMatchRecordCallback {
	/**
	 * The track view supplied by the presenter through onAddTrackView. It is the view added to
	 * trackContainer and remapped and redrawn in onTrackViewReduce.
	 */
	public GolfTrackView2 trackView;
	/**
	 * A second track view built with trackView's window and bar sizes. It receives the same corner
	 * mapping through initTrack in onTrackViewReduce.
	 */
	public GolfTrackView trackOverlay;

	public ProgressBar loadingView, loadingProgress;

	public LinearLayout topBar, quickHoleLayout;
	public ImageButton backButton;

	public Button prevHoleButton, nextHoleButton, quickHoleButton;

	public TextView holeParView,holeNameView,holeScoreView;

	public ImageView currentHoleButton,trackImage,greenImageView,dialogCloseButton,greenEntryImage;

	public RelativeLayout trackContainer;

	public View quickHoleSection;

	public TextView frontLabel, backLabel;

	public MyGridView frontHoleGrid, backHoleGrid;


	/**
	 * quickHoleDialog and greenDialog are built in onCreate. holeDialog is only read in
	 * dismissHoleDialog, which checks it for null first.
	 */
	public Dialog quickHoleDialog,holeDialog, greenDialog;


 public String parText,holeNameText;

    public FrameLayout contentFrame;

	public TraceRecordAdapter recordAdapter;

	public ListView recordList;

	/**
	 * The last hole passed to onSetHoleInf. loadingGreenImage reads its Pos list, so the green
	 * image can only load after the presenter has set a hole.
	 */
	public Hole hole;

	/**
	 * Typed as the TeamMatchTrackView interface but created as a TrackRebuildPresenter. onClick
	 * casts it back to read currentHoleIndex.
	 */
	public TeamMatchTrackView presenter;


	public RadioGroup nineSwitchGroup;
	public RadioButton frontNineRadio, backNineRadio;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setUpView runs before the presenter is created, so the widgets its callbacks touch
		// already exist. setCurrentHole follows initParams, and the intent extra falls back to
		// index 0 when absent.
		super.onCreate(savedInstanceState);
		// Hides the status bar before the layout is set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_see_track);
		setUpView();
		presenter = new TrackRebuildPresenter(this);
		presenter.initParams();
		presenter.setCurrentHole(getIntent().getIntExtra("indexFromScoreBox", 0));
		initQuickHoleDialog();
		initTrackDialog();
	}

	/**
	 * Looks up the main layout widgets and wires the back, current-hole and quick-hole clicks. It
	 * ends with the hole buttons hooked.
	 */
	public void setUpView() {
		trackImage = (ImageView) findViewById(R.id.iv_bg);
		trackContainer = (RelativeLayout) findViewById(R.id.rl_track_container);
		currentHoleButton = (ImageView) findViewById(R.id.iv_now);
		currentHoleButton.setOnClickListener(this);

		contentFrame = (FrameLayout) findViewById(R.id.frameLayout);
		loadingView = (ProgressBar) findViewById(R.id.progress_bar_loading);

		topBar = (LinearLayout) findViewById(R.id.top_bar);
		topBar.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		quickHoleLayout = (LinearLayout) findViewById(R.id.quickHoleButton);
		quickHoleLayout.setOnClickListener(this);

		prevHoleButton = (Button) findViewById(R.id.prevHoleButton);
		nextHoleButton = (Button) findViewById(R.id.nextHoleButton);
		holeNameView = (TextView) findViewById(R.id.tv_holeName);
		holeParView = (TextView) findViewById(R.id.tv_holePar);
		quickHoleButton = (Button) findViewById(R.id.quickHoleLeftButton);
		// The right quick-hole button only gets its background here; no click listener is attached
		// to it.
		Button quickHoleRightButton = (Button) findViewById(R.id.quickHoleRightButton);
		quickHoleButton.setBackgroundResource(R.drawable.btn_bg_quick_hole);
		quickHoleRightButton.setBackgroundResource(R.drawable.btn_bg_quick_hole);
		recordList = (ListView) findViewById(R.id.recordList);
        // Makes the list background partly transparent, at alpha 150 out of 255.
        recordList.getBackground().setAlpha(150);
		holeScoreView = (TextView) findViewById(R.id.hole_score);
		recordList.getBackground().setAlpha(150);

		setHoleButtonsEnabled(true);

	}

	/**
	 * Turns prev, next and quickHoleLeftButton on or off by attaching or removing this activity as
	 * their click listener. setEnabled is not used, so their enabled state does not change.
	 */
	public final void setHoleButtonsEnabled(boolean flag) {
		if (flag) {
			prevHoleButton.setOnClickListener(this);
			nextHoleButton.setOnClickListener(this);
			quickHoleButton.setOnClickListener(this);
		} else {
			prevHoleButton.setOnClickListener(null);
			nextHoleButton.setOnClickListener(null);
			quickHoleButton.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes each click by view id. iv_green_footage and rbtn_film both load Pos entry 0, and
		// rbtn_back_film loads entry 1.
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.quickHoleButton:
			presenter.setUpQuickHole();
			showQuickHoleDialog();
			break;
		case R.id.prevHoleButton:
			// Any open hole dialog is closed before the presenter changes hole.
			dismissHoleDialog();
			presenter.doLastHole();
			break;
		case R.id.nextHoleButton:
			dismissHoleDialog();
			presenter.doNextHole();
			break;
		case R.id.iv_now:
			// Reloads the current hole's track using the presenter's currentHoleIndex, which is
			// reachable only through the cast to TrackRebuildPresenter.
			presenter.doLoadCurrentHoleTrack(((TrackRebuildPresenter) presenter).currentHoleIndex);
			break;
		case R.id.iv_green_footage:
			loadingGreenImage(0);
			break;
		case R.id.iv_close_dialog:
            greenDialog.dismiss();
            break;
		case R.id.rbtn_film:
			loadingGreenImage(0);
			break;
		case R.id.rbtn_back_film:
			loadingGreenImage(1);
			break;
		default:
			break;
		}
	}

	public final void dismissHoleDialog() {
		if (holeDialog != null && holeDialog.isShowing()) {
			holeDialog.dismiss();
		}
	}

	/**
	 * Builds the centred green image dialog from common_green_footage_img. The entry image, close
	 * button and both radio buttons report their clicks to onClick.
	 */
	public final void initTrackDialog() {
		greenEntryImage = (ImageView) findViewById(R.id.iv_green_footage);
		greenEntryImage.setOnClickListener(this);
		View view = LayoutInflater.from(TeamMatchSeeTrackA.this).inflate(R.layout.common_green_footage_img, null);
		greenImageView = (ImageView) view.findViewById(R.id.iv_green_footage_img);
		dialogCloseButton = (ImageView) view.findViewById(R.id.iv_close_dialog);
		nineSwitchGroup = (RadioGroup) view.findViewById(R.id.rg_footage_switch);
		frontNineRadio = (RadioButton) view.findViewById(R.id.rbtn_film);
		backNineRadio = (RadioButton) view.findViewById(R.id.rbtn_back_film);
		loadingProgress = (ProgressBar) view.findViewById(R.id.progress_bar_loading_img);

		greenDialog = DialogFactory.createDialog(TeamMatchSeeTrackA.this, view, Gravity.CENTER, 1.0, 0.0);
		dialogCloseButton.setOnClickListener(this);
		frontNineRadio.setOnClickListener(this);
		backNineRadio.setOnClickListener(this);
		// Swaps both radio buttons' background drawables depending on which one is checked. Any
		// checked id other than frontNineRadio's takes the else branch.
		nineSwitchGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == frontNineRadio.getId()) {
					frontNineRadio.setBackgroundResource(R.drawable.btn_bg_selector_player_front);
					backNineRadio.setBackgroundResource(R.drawable.btn_bg_selector_player_right);
				}else {
					frontNineRadio.setBackgroundResource(R.drawable.btn_bg_selector_player_left);
					backNineRadio.setBackgroundResource(R.drawable.btn_bg_selector_player_last);
				}
			}
		});
	}

    /**
     * Loads the current hole's green image for Pos entry index into the dialog. The URL is built
     * first, from the image base URL plus that entry's view path, so hole must be set and index
     * must be below Pos.size(). The radio switch shows only with two or more entries, so a single
     * entry hides it. With no network a toast appears and the dialog stays closed.
     */
    public final void loadingGreenImage(int index) {
        String imgUrl = AppConfig.getImageBaseUrl("https://oss.example/") + hole.Pos.get(index).view;
        if (hole.Pos.size() > 1) {
			nineSwitchGroup.setVisibility(View.VISIBLE);
		}else {
			nineSwitchGroup.setVisibility(View.GONE);
		}
        if (CommonUtils.isNetworkAvailable(TeamMatchSeeTrackA.this)) {
			// The progress bar appears when loading starts. The complete, failed and cancelled
			// callbacks each hide it again.
			ImageLoader.getInstance().displayImage(imgUrl, greenImageView,new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String s, View view) {
					loadingProgress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					loadingProgress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					loadingProgress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingStarted(String s, View view) {
					loadingProgress.setVisibility(View.VISIBLE);
				}
			});
			// The dialog opens at once, while the image may still be loading.
			greenDialog.show();
		} else {
			ToastUtils.showToastResId(TeamMatchSeeTrackA.this, R.string.common_http_net_work_exception);
		}
    }

	/**
	 * Builds the bottom quick-hole dialog with the AnimBottom window animation. Taps in the front
	 * grid are passed with offset 0 and taps in the back grid with offset 9.
	 */
	public final void initQuickHoleDialog() {
		View view = LayoutInflater.from(TeamMatchSeeTrackA.this).inflate(R.layout.quick_hole_layout, null);
		quickHoleDialog = DialogFactory.createDialog(TeamMatchSeeTrackA.this,
                view, Gravity.BOTTOM, 1.0, 0.0);
        quickHoleDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		frontHoleGrid = (MyGridView) view.findViewById(R.id.gridview_frontscore_quickhole);
		backHoleGrid = (MyGridView) view.findViewById(R.id.gridview_backscore_quickhole);
		quickHoleSection = view.findViewById(R.id.backscore_quickhole);
		frontLabel = (TextView) view.findViewById(R.id.tv_frontscore_quickhole);
		backLabel = (TextView) view.findViewById(R.id.tv_backscore_quickhole);

		frontHoleGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showQuickHole(position, 0);
			}
		});

		backHoleGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showQuickHole(position, 9);
			}
		});
	}

	/**
	 * Position 9 in either grid is ignored, and the dialog stays open. Any other position goes to
	 * the presenter with the grid's offset and the dialog closes; for example, position 3 in the
	 * back grid calls doQuickHole(3, 9).
	 */
	public final void showQuickHole(int position, int offsetNine) {
		if (position == 9) {
			return;
		} else {
			presenter.doQuickHole(position,offsetNine);
			quickHoleDialog.dismiss();
		}
	}

	public final void showQuickHoleDialog() {
		quickHoleDialog.show();
	}

	// 添加自定义View
	@Override
	public void onAddTrackView(GolfTrackView2 trackView) {
		this.trackView = trackView;
		trackOverlay = new GolfTrackView(this, trackView.windowWidht_,
				trackView.windowHeight_, trackView.viewHeight, trackView.barHeight);
		trackOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		trackContainer.addView(trackView);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Left empty, so a failed finish alert has no effect on this screen.
	 */
	@Override
	public void onFinishAlertFail() {

	}

	/**
	 * A score of 0 hides the score label. Any other value is shown as its decimal text, so 5 shows
	 * "5".
	 */
	@Override
	public void onHoleScore(int score) {
		if (score == 0) {
			holeScoreView.setVisibility(View.GONE);
		}else {
			holeScoreView.setVisibility(View.VISIBLE);
			holeScoreView.setText(Integer.toString(score));
		}
	}


	/**
	 * Whatever visibility is passed, this always hides the track container and unhooks the hole
	 * buttons; only the spinner uses the argument. Code that ends loading must hook the buttons
	 * again, as onBitmapSuccess and onBitmapFail do.
	 */
	@Override
	public void onLoadingView(int visibility) {
		trackContainer.setVisibility(View.GONE);
		setHoleButtonsEnabled(false);
		loadingView.setVisibility(visibility);
	}

	/**
	 * Caches the hole for later green image loads. It shows "PAR " plus HolePar, so HolePar 4
	 * shows "PAR 4", beside the hole name.
	 */
	@Override
	public void onSetHoleInf(Hole hole) {
		this.hole = hole;
		parText = "PAR " + hole.HolePar;
		holeNameText = hole.HoleName;
		holeParView.setText(parText);
		holeNameView.setText(holeNameText);
	}

	/**
	 * Fills the quick-hole grids. The back section is filled and made visible only when
	 * behindAdapter is non-null; otherwise that section is left as it was.
	 */
	@Override
	public void onHoleView(HoleScoreAdapter frontAdapter, HoleScoreAdapter behindAdapter, String frontPar, String behindPars) {
		frontHoleGrid.setAdapter(frontAdapter);
		frontLabel.setText(frontPar);
		if (behindAdapter != null) {
			backHoleGrid.setAdapter(behindAdapter);
			quickHoleSection.setVisibility(View.VISIBLE);
			backLabel.setText(behindPars);
		}
	}

	/**
	 * The overload without a bitmap passes this activity, the corner coordinates and the connect
	 * points straight to TrackViewUtils.reduceTrack.
	 */
	@Override
	public void onTrackViewReduce(double topLeftX, double topLeftY, double topRightX, double topRightY, double centerLeftX, double centerLeftY, double centerRightX, double centerRightY, ArrayList connectPoints) {
		TrackViewUtils.reduceTrack(this, topLeftX, topLeftY, topRightX, topRightY, centerLeftX, centerLeftY, centerRightX, centerRightY, connectPoints);
	}

	/**
	 * Shows the hole bitmap, then maps the four corner coordinates onto its pixel size and the
	 * image view's current matrix for both track views. trackView is redrawn at once, so it must
	 * already have been set through onAddTrackView.
	 */
	@Override
	public void onTrackViewReduce(Bitmap bitmap, double topLeftX, double topLeftY, double topRightX, double topRightY, double bottomLeftX, double bottomLeftY, double bottomRightX, double bottomRightY, ArrayList<ConnectPoint> connectPoints) {
		trackImage.setImageBitmap(bitmap);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		trackView.setMapping(bitmapWidth, bitmapHeight, topLeftX, topLeftY,
				topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX,
				bottomRightY, trackImage.getMatrix());
		trackView.invalidate();
		trackOverlay.initTrack(bitmapWidth, bitmapHeight, topLeftX, topLeftY,
				topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX,
				bottomRightY, trackImage.getMatrix());
	}

	/**
	 * Ends loading but keeps the quick-hole button unhooked. It shows the current-hole button so
	 * the user can reload the current hole, keeps the track hidden and hides the score label.
	 */
	@Override
	public void onBitmapFail() {
		onLoadingView(View.GONE);
		setHoleButtonsEnabled(true);
		quickHoleButton.setOnClickListener(null);

		currentHoleButton.setVisibility(View.VISIBLE);
		trackContainer.setVisibility(View.GONE);
		onHoleScore(0);

	}

	/**
	 * Ends loading, hooks all hole buttons again, hides the current-hole button and shows the
	 * track container.
	 */
	@Override
	public void onBitmapSuccess() {
		this.onLoadingView(View.GONE);
		setHoleButtonsEnabled(true);

		currentHoleButton.setVisibility(View.GONE);
		trackContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListView(TraceRecordAdapter adapter) {
		recordAdapter = adapter;
		recordList.setAdapter(recordAdapter);
	}

	/**
	 * Passes the records, with null in place of the score, to the adapter set by onListView.
	 * onListView must have run first, because recordAdapter is used directly.
	 */
	@Override
	public void onListViewData(List<TraceRecord> records, TeamMatchHoleScore score) {
		recordAdapter.updateRecords(records,null);
	}

	/**
	 * Left empty; only the TeamMatchHoleScore overload updates the list on this screen.
	 */
	@Override
	public void onListViewData(List<TraceRecord> records, HoleScore score) {

	}


	/**
	 * Any error code closes the screen.
	 */
	@Override
	public void onError(int code) {
		finish();
	}

	/**
	 * Left empty on this screen.
	 */
	@Override
	public void onShowWheel(int score, int type, int penalty, int nfcOffset, int nfcTotal, int what) {

	}

	/**
	 * Left empty, so failures reported here have no visible effect.
	 */
	@Override
	public void onFail(int tag) {

	}

}
