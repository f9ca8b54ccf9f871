/*
 * Runs a round's scorecard screen: it splits a match's hole scores into front and back lists by
 * branch id, shows each list as a ScoreCardView page in a ViewPager, and edits one hole at a time
 * in a bottom drawer. showMatchDetail builds the model and cards, send binds the layout's views
 * and routes clicks to onClick, and refreshTable loads the drawer animations and the save dialog.
 * holeIndex addresses the open hole across both lists, and strokes, putts, penalties and
 * adjustState hold its values until saveCurrentHole writes them back. saveMatch hands the match to
 * the ResultCallback; finishSaving caches it and closes the activity; share renders the card into
 * one image file.
 */
package com.caldelio.Smarthelper.playball.Scorecard;

import app.util.ActionRegistry;

import com.caldelio.helper.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.CareerTrackRecordA;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.playball.Scorecard.widgets.CardPickView;
import com.caldelio.Smarthelper.playball.Scorecard.widgets.ScoreCardView;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.bean.ShareEvent;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.card.SimpleTableViewWrapper;
import com.caldelio.helper.play.card.TeeType;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.view.RoundImageView;
import com.caldelio.helper.view.SimpleTableView;
import com.caldelio.helper.view.TableView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.account.PlayerStore;
import app.scorecard3.ScoreCache;
import app.team.score.MatchChangedEvent;
import drawing.OnWidthChangedListener;
import round.RoundSaver;
import app.score.MatchScoreCalculator;
import app.score.ScoreCalculator;
import app.score.ScoreView;
import app.util.ViewSizing;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * Acts as the ScoreView for the screen, as the single click listener for every bound button and
 * card, as the listener for the drawer's show and hide animations, and as the page listener that
 * keeps pageIndex in step with the pager.
 */
public class PlayBallMScoreCardControlHandler implements ScoreView, OnClickListener,
		AnimationListener, ViewPager.OnPageChangeListener {
	/**
	 * Cap for strokes on one hole; the stroke-up branch of onClick stops there and greys its icon.
	 */
	public final int maxStrokes = 15;
	/**
	 * Cap for putts; putt-up is refused once putts reach it.
	 */
	public final int maxPutts = 10;
	/**
	 * Holes whose par is at or below this, such as a par 3, hide the info panel and store DA as
	 * "0" instead of a state button value.
	 */
	public final int parLimit = 3;
	public final int penaltyLimit = 2;
	public final int zeroIndex = 0;
	/**
	 * ViewPager page indexes; the front card is always page 0 and the back card, when there is
	 * one, page 1.
	 */
	public final int frontPage = 0;
	public final int backPage = 1;
	/**
	 * Values of mode. send (bindViews) and onClick branch on them, and onClick also compares against the
	 * bare numbers 0 and 1.
	 */
	public final int modeView = 0;
	public final int modeEdit = 1 ;
	/**
	 * Share mode also hides the right action text, so there is no share or cancel action there.
	 */
	public final int modeShare =2;
	public Activity activity;
	public LoadingDialog loadingDialog;
	/**
	 * Heights for the stacked share image; buildPlayerHeader fills them and drawShareImage uses
	 * them as row offsets.
	 */
	public int infoHeight , infoAreaHeight , footerHeight , headerHeight ;
	public int nameRowHeight , spacing , totalHeight ;
	public List<Hole> holeList;
	public String countryName;
	public String courseName;
	public String friendName;
	public String courseSide;
	public String dateText;
	public MatchScore matchScore;
	/**
	 * One of modeView, modeEdit or modeShare, set by showMatchDetail; it chooses visibility in
	 * send and the actions in onClick.
	 */
	public int mode;
	public ScoreCardView frontCard;
	public ScoreCardView backCard;
	public ScoreCalculator      calculator;
	public ResultCallback       resultCallback;
	public OnWidthChangedListener widthListener;
	public FrameLayout teeContainer ;
	public TextView subtitleLabel;
	public TextView headerText;
	public TextView infoLabel;
	public TextView leftActionText;
	public TextView rightActionText;
	public LinearLayout drawerPanel;
	public LinearLayout infoPanel;
	public ImageButton stateNegOneButton;
	public ImageButton stateNegTwoButton;
	public ImageButton stateOneButton;
	public TextView trackText;
	public View saveButton;
	public View footerView;
	public ImageButton strokeUpButton;
	public ImageButton strokeDownButton;
	public ImageButton puttUpButton;
	public ImageButton puttDownButton;
	public ImageButton penaltyUpButton;
	public ImageButton penaltyDownButton;
	/**
	 * Working values for the hole open in the drawer; the increment buttons change them and their
	 * text views together, and saveCurrentHole reads the text views back.
	 */
	public int putts, strokes, penalties, par;
	public View overlayView;
	public LinearLayout cancelPanel;
	public LinearLayout headerPanel;
	public LinearLayout confirmPanel;
	public TextView currentHoleName;
	public TextView parText;
	public TextView nextHoleName;
	public TextView prevHoleName;
	public RelativeLayout prevHoleLayout;
	public RelativeLayout nextHoleLayout;
	public MarqueeTextView nameText;
	public TextView titleLabel;
	public TextView totalParText;
	public TextView totalScoreText;
	public TextView overParText;
	public TextView totalPuttsText;
	public TextView fairwayText;
	public TextView girText;
	public TextView totalPenaltyText;
	public TextView strokesText;
	public TextView puttsText;
	public TextView penaltyText;
	public CardPickView cardPicker;
	/**
	 * Offset subtracted from every picker slide, read from frontCard at the end of
	 * showMatchDetail.
	 */
	public float                marginLineWidth;
	/**
	 * Width split into holes-plus-one columns for the card picker; the width listener replaces it
	 * when the card reports a new width.
	 */
	public float                trackWidth;
	public TextView      hintText;
	public Animation            showAnimation;
	public Animation            hideAnimation;
	/**
	 * Round totals summed in showMatchDetail and loadScores; showEmpty writes them to the labels
	 * only when totalStrokes is nonzero.
	 */
	public int                  totalStrokes, totalPutts, totalPenalties, totalPar, totalOverPar;
	public int girPercent, fairwayPercent;
	public ViewPager            viewPager;
	/**
	 * Usable width times 0.83125; the card picker's height is baseSize / 133 * 18, so a baseSize
	 * of 798 gives 108 px.
	 */
	public float baseSize;
	public int pageWidth ;
	public int pageHeight ;
	public ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Current pager page, updated only by onPageSelected; page switches and picker sizing branch
	 * on it.
	 */
	public int pageIndex = 0;
	public final String tag = PlayBallMScoreCardControlHandler.class.getSimpleName();
	/**
	 * The HoleScore objects here are the same ones in matchScore.ScorecardList, so editing a hole
	 * here edits the match too.
	 */
	public List<HoleScore> frontHoles;
	public List<HoleScore> backHoles;
	/**
	 * Serialized copies taken when the match loads; the cancel action in edit mode restores the
	 * live lists from them.
	 */
	public List<HoleScore> backupFrontHoles;
	public List<HoleScore> backupBackHoles;
	/**
	 * "1", "-1", "-2" or "0"; saveCurrentHole stores it into the hole's DA field.
	 */
	public String adjustState;
	public Player player;
	/**
	 * Index over front holes followed by back holes: with 9 front holes, index 11 is back hole 2.
	 */
	public int holeIndex;
	/**
	 * True when loadCurrentHole filled defaults into an unscored hole; it forces saveCurrentHole
	 * to write even without changes and lets clearCurrentHole undo the fill.
	 */
	public boolean altered;
	/**
	 * Swaps only the icon; whether the button reacts is set separately by the enable and disable
	 * methods.
	 */
	public void updateMinusIcon(ImageButton button, boolean enable) {
		if (enable) {
			button.setImageResource(R.drawable.down_icon);
		} else {
			button.setImageResource(R.drawable.down_disabled_icon);
		}
	}
	/**
	 * The three down-icon helpers, and the matching up-icon helpers further on, just pick their
	 * button and pass the flag through.
	 */
	public void updatePenaltyDownIcon(boolean enable) {
		if (enable) {
			updateMinusIcon(penaltyDownButton, true);
		} else {
			updateMinusIcon(penaltyDownButton, false);
		}
	}
	public void updatePuttDownIcon(boolean enable) {
		if (enable) {
			updateMinusIcon(puttDownButton, true);
		} else {
			updateMinusIcon(puttDownButton, false);
		}
	}
	public void updateStrokeDownIcon(boolean enable) {
		if (enable) {
			updateMinusIcon(strokeDownButton, true);
		} else {
			updateMinusIcon(strokeDownButton, false);
		}
	}
	/**
	 * Opens the hole at holeIndex in the drawer: finds its HoleScore, fills defaults if it has no
	 * score, copies the numbers into the working fields, sets GIR, picks the par-adjust state and
	 * refreshes every label.
	 */
	public void loadCurrentHole() {
		HoleScore holeScore;
		// Indexes past the front list fall into the back list, e.g. index 10 with 9 front holes
		// reads back hole 1.
		if (holeIndex < frontHoles.size()) {
			holeScore = frontHoles.get(holeIndex);
		} else {
			holeScore = backHoles.get(holeIndex - frontHoles.size());
		}
		// Par must parse as an integer; a non-numeric Par throws here.
		par = Integer.parseInt(holeScore.Par);
		// Null, empty and "0" all count as unscored.
		if (holeScore.Score != null && !holeScore.Score.equals("") && !holeScore.Score.equals("0")) {
			setAltered(false);
		} else {
			// An unscored hole starts at par with no putts or penalties and DA "1"; a par-4 hole
			// opens showing 4 strokes.
			holeScore.isAlter = true;
			holeScore.Score = holeScore.Par;
			holeScore.DA = "1";
			holeScore.Penalty = "0";
			holeScore.Putting = "0";
			setAltered(true);
		}
		// After the fill above these parses always see numbers for a fresh hole; a scored hole
		// needs numeric Putting and Penalty.
		strokes = Integer.parseInt(holeScore.Score);
		putts = Integer.parseInt(holeScore.Putting);
		penalties = Integer.parseInt(holeScore.Penalty);
		calculator.setGreenInRegulation(strokes, putts, penalties, par, holeScore);
		int parAdjust;
		// An unreadable DA becomes 0, which on a par-4 or par-5 hole highlights state one.
		try {
			parAdjust = Integer.parseInt(holeScore.DA);
		} catch (Exception e) {
			parAdjust = 0;
		}
		// Par 3 or less has no adjust choice, so the panel is hidden and DA is set to "0" in the
		// hole itself.
		if (par <= parLimit) {
			hideInfoPanel();
			holeScore.DA = "0";
		} else {
			showInfoPanel();
			if (parAdjust == -1) {
				selectStateMinusOne();
			} else if (parAdjust == -2) {
				selectStateMinusTwo();
			} else {
				selectStateOne();
			}
		}
		// This overrides whatever the select call stored, so adjustState always ends as the parsed
		// DA value, e.g. "0" when DA was unreadable.
		adjustState = String.valueOf(parAdjust);
		refreshScoreTexts();
	}
	/**
	 * Builds holeList in play order from the cached branches of the match's course: the holes of
	 * the branch matching OutId, then those of the branch matching InId.
	 */
	public void loadHoleList() {
		VooCache.get(activity);
		RoundMatch roundMatch = matchScore.Match;
		List<Branch> localBranchList = BranchCacheHelper.newInstance().getLocalBranch(
				roundMatch.CourseId).Holes;
		// If no branch matches, holeList stays empty; showMatchDetail and loadScores index it by
		// scorecard position, so it must hold at least as many holes as the scorecard.
		int branchCount = localBranchList.size();
		holeList = new ArrayList<Hole>();
		for (int i = 0; i < branchCount; i++) {
			Branch branch = localBranchList.get(i);
			if (branch.BranchId.equals(roundMatch.OutId)) {
				holeList.addAll(branch.Hole);
				// Removing the out branch means the second search cannot return that same entry
				// again; the break right after keeps the loop from reading the shifted indexes.
				localBranchList.remove(branch);
				break;
			}
		}
		branchCount = localBranchList.size();
		for (int i = 0; i < branchCount; i++) {
			Branch branch = localBranchList.get(i);
			if (branch.BranchId.equals(roundMatch.InId)) {
				holeList.addAll(branch.Hole);
				break;
			}
		}
	}
	/**
	 * Highlights state one and resets the other two buttons to their plain images; the select
	 * methods change only adjustState and the looks, never the hole itself.
	 */
	public void selectStateOne() {
		adjustState = "1";
		stateOneButton.setBackgroundColor(Color.parseColor("#ff5c49"));
		stateNegOneButton.setBackgroundColor(Color.WHITE);
		stateNegOneButton.setImageResource(R.drawable.score_state_left);
		stateNegTwoButton.setBackgroundColor(Color.WHITE);
		stateNegTwoButton.setImageResource(R.drawable.score_state_right);
	}
	/**
	 * Undoes the default fill made when an unscored hole was opened: with altered set, the hole's
	 * fields return to null, so it counts as unscored again, and the card and total labels are
	 * recomputed.
	 */
	public void clearCurrentHole() {
		if (altered) {
			HoleScore selectedHole;
			if (holeIndex < frontHoles.size()) {
				selectedHole = frontHoles.get(holeIndex);
			} else {
				selectedHole = backHoles.get(holeIndex - frontHoles.size());
			}
			selectedHole.isAlter = false;
			selectedHole.Score = null;
			selectedHole.Putting = null;
			selectedHole.Penalty = null;
			selectedHole.DA = null;
			selectedHole.Gir = null;
			// In these statistics, indexes 0 to 2 are front score, putts and penalties and 3 to 5
			// the back ones; their sums feed the total labels, 10 the fairway label and 11 the GIR
			// label.
			double[] stats = calculator.calcStatistics(frontHoles, backHoles);
			if (holeIndex < frontHoles.size()) {
				frontCard.updateHole(holeIndex, selectedHole, (int) stats[0],
						(int) stats[1], (int) stats[2], (int) stats[6], (int) stats[8]);
			} else {
				backCard.updateHole(holeIndex - frontHoles.size(), selectedHole,
						(int) stats[3], (int) stats[4], (int) stats[5], (int) stats[7],
						(int) stats[9]);
			}
			totalScoreText.setText(String.valueOf((int) (stats[0] + stats[3])));
			totalPuttsText.setText(String.valueOf((int) (stats[1] + stats[4])));
			totalPenaltyText.setText(String.valueOf((int) (stats[2] + stats[5])));
			girText.setText((int) stats[11] + "%");
			fairwayText.setText((int) stats[10] + "%");
		}
	}
	/**
	 * Selects -1: darkens its button with the pressed image and restores the other two.
	 */
	public void selectStateMinusOne() {
		adjustState = "-1";
		stateOneButton.setBackgroundColor(Color.WHITE);
		stateOneButton.setImageResource(R.drawable.score_state_1_small);
		stateNegOneButton.setBackgroundColor(Color.parseColor("#313131"));
		stateNegOneButton.setImageResource(R.drawable.score_state_left_press);
		stateNegTwoButton.setBackgroundColor(Color.WHITE);
		stateNegTwoButton.setImageResource(R.drawable.score_state_right);
	}
	/**
	 * Writes the drawer's values into the open hole when they differ from what it holds, or when
	 * altered is set, and then marks the match modified.
	 */
	public void saveCurrentHole() {
		HoleScore currentHole;
		if (holeIndex < frontHoles.size()) {
			currentHole = frontHoles.get(holeIndex);
		} else {
			currentHole = backHoles.get(holeIndex - frontHoles.size());
		}
		// The text views are parsed rather than the fields, so they must always hold plain
		// integers.
		strokes = Integer.parseInt(strokesText.getText().toString());
		putts = Integer.parseInt(puttsText.getText().toString());
		penalties = Integer.parseInt(penaltyText.getText().toString());
		par = Integer.parseInt(currentHole.Par);
		// On holes above parLimit, "-1" and "1" stay as they are and any other value except "0"
		// becomes "-2"; holes at or below it always store "0".
		if (par > parLimit) {
			if (!adjustState.equals("0")) {
				if (adjustState.equals("-1")) {
					adjustState = "-1";
				} else if (adjustState.equals("1")) {
					adjustState = "1";
				} else {
					adjustState = "-2";
				}
			}
		} else {
			adjustState = "0";
		}
		boolean changed = calculator.isScoreChanged(currentHole, strokes, putts,
				penalties, adjustState);
		// altered is included so a freshly opened hole saved with its defaults is still written,
		// e.g. an unscored par 4 kept at 4 strokes.
		if (changed || altered) {
			// Setting modified makes the left action save the match and the right action revert
			// it; updateActionButtons(false) relabels them to match.
			matchScore.modified = true;
			currentHole.Oper = "1";
			currentHole.isAlter = true;
			currentHole.DA = adjustState;
			currentHole.Score = String.valueOf(strokes);
			currentHole.Putting = String.valueOf(putts);
			currentHole.Penalty = String.valueOf(penalties);
			calculator.setGreenInRegulation(strokes, putts, penalties, par,
					currentHole);
			refreshScoreTexts();
			updateActionButtons(false);
		}
	}
	/**
	 * Selects -2 by darkening its button and restoring the other two.
	 */
	public void selectStateMinusTwo() {
		adjustState = "-2";
		stateOneButton.setBackgroundColor(Color.WHITE);
		stateOneButton.setImageResource(R.drawable.score_state_1_small);
		stateNegOneButton.setBackgroundColor(Color.WHITE);
		stateNegOneButton.setImageResource(R.drawable.score_state_left);
		stateNegTwoButton.setBackgroundColor(Color.parseColor("#313131"));
	}
	/**
	 * Does nothing unless the drawer is shown; a hardware layer is set for the slide, and card
	 * taps are reattached because opening the drawer removed them.
	 */
	public void hideDrawer() {
		if (drawerPanel.getVisibility() == View.VISIBLE) {
			drawerPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			drawerPanel.startAnimation(hideAnimation);
			drawerPanel.setVisibility(View.GONE);
			setBoardClickListener(this);
		}
	}
	/**
	 * Fixes the share-image sizes from the live header and footer, then builds the avatar and
	 * caption row; drawing starts only once the avatar image is settled.
	 */
	public final void buildPlayerHeader() {
		pageWidth = headerPanel.getWidth();
		pageHeight = headerPanel.getHeight();
		footerHeight = footerView.getHeight();
		int realScreenWidth = CommonUtils.getScreenWidth(activity);
		int realScreenHeight = CommonUtils.getScreenHeight(activity);
		// When the header has not been laid out yet, sizes come from the screen: a width of 1080
		// gives pageHeight 1080 * 133 / 160 = 897 and footerHeight 1080 * 11 / 160 = 74 in integer
		// math.
		if(pageWidth == 0) {
			pageWidth =  realScreenHeight;
			pageHeight = realScreenWidth * 133 / 160;
			footerHeight = realScreenWidth * 11 / 160;
		}
		headerHeight = CommonUtils.dpToPx(100);
		infoHeight = CommonUtils.dpToPx(40);
		infoAreaHeight = headerHeight + infoHeight;
		nameRowHeight = CommonUtils.dpToPx(80);
		spacing = CommonUtils.dpToPx(5);
		// Stack height: title and course rows, one card page, footer, name row and two gaps.
		totalHeight = infoAreaHeight + footerHeight + pageHeight + nameRowHeight + ( spacing * 2 );
		// With a back card the image holds two pages, so one more pageHeight is added; the pager
		// is put on the front page so the header first draws the front card.
		if(backHoles.size()>0) {
			viewPager.setCurrentItem(0,false);
			totalHeight = totalHeight + pageHeight;
		}
		CommonUtils.logDebug("card mViewPager" +viewPager.getMeasuredWidth() + "," +viewPager.getMeasuredHeight());
		final RoundImageView avatarView = new RoundImageView(activity);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(70), CommonUtils.dpToPx(70));
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = CommonUtils.dpToPx(20);
		avatarView.setLayoutParams(iconParams);

		avatarView.setId(R.id.avatarView);
		avatarView.setPadding(3);
		avatarView.setBackground(activity.getResources().getColor(R.color.red0_shap));
		final TextView nameView = new TextView(activity);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatarView);
		nameParams.leftMargin = CommonUtils.dpToPx(15);
		nameView.setLayoutParams(nameParams);
		// player is loaded in hideEmpty; when it is null only the fixed text follows.
		nameView.setText("我是" + (player != null ? player.Name : "") + "\n" + "长按二维码加入TEEBUDDY,和我一起打球");
		nameView.setTextColor(Color.WHITE);
		nameView.setTextSize(18);
		// Both Glide outcomes call drawShareImage, so sharing goes on with the default icon when
		// loading fails; returning true in onException keeps Glide from handling the error itself.
		if(player != null && !TextUtils.isEmpty(player.Icon)) {
			Glide.with(activity)
					.load(AppConfig.getImageBaseUrl("https://cdn.example/") + "icon" + player.Icon)
					.asBitmap()
					.listener(new RequestListener<String, Bitmap>(){
						@Override
						public boolean onException(Exception e, String s, Target<Bitmap> imageTarget, boolean b) {
							// On a failed load the default icon is used, so the share image is
							// still drawn.
							avatarView.setImageResource(R.drawable.default_icon);
							drawShareImage(avatarView, nameView);
							return true;
						}
						@Override
						public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> imageTarget, boolean b, boolean b1) {
							avatarView.setImageBitmap(bitmap);
							drawShareImage(avatarView, nameView);
							return false;
						}
					})
					.into(avatarView);
		} else {
			// With no player icon the default icon is used and drawing starts at once.
			avatarView.setImageResource(R.drawable.default_icon);
			drawShareImage(avatarView,nameView);
		}
	}
	/**
	 * Values for animateOverlay.
	 */
	public final int animShow = 1;
	public final int animHide = 2;
	/**
	 * Ends a save: shows a success or failure toast, queues a failed upload under the match Id and
	 * specialKey, caches the match under specialKey and also under Id when that is non-empty,
	 * posts MatchChangedEvent(-1) if closeAfter is set, and always finishes the activity.
	 */
	public final void finishSaving(boolean cloudSaved, boolean closeAfter) {
		ActionRegistry.getEventLogAction().getMessage(this.activity, null, "2015.1.5");
		if (cloudSaved) {
			ToastUtils.showToastResId(activity, R.string.save_score_success);
		} else {
			ToastUtils.showToastResId(activity, R.string.save_score_failed);
			String scoreKey = matchScore.Match.specialKey;
			ScoreCache.getInstance().addFailTask(activity, matchScore.Match.Id,
					"upload", scoreKey);
		}
		ScoreCache.getInstance().putCached(activity, matchScore.Match.specialKey,
				matchScore);
		String testId = matchScore.Match.Id;
		if (testId != null && !testId.equals("")) {
			ScoreCache.getInstance().putCached(activity, matchScore.Match.Id, matchScore);
		}
		if (closeAfter) {
			EventBus.getDefault().post(new MatchChangedEvent(-1));
		}
		activity.finish();
	}
	/**
	 * Acts only when the panel is gone, so repeated calls leave it alone; the hint follows the
	 * panel.
	 */
	public void showInfoPanel() {
		if (infoPanel.getVisibility() == View.GONE) {
			infoPanel.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Moves to the back card and resizes the picker to one column of it: trackWidth 1400 with 9
	 * back holes gives 1400 / 10 = 140 px.
	 */
	public void showBackPage() {
		viewPager.setCurrentItem(backPage);
		LinearLayout.LayoutParams cardPickParam = new LinearLayout.LayoutParams(
				(int) (trackWidth / (backHoles.size() + 1)),
				(int) (baseSize / 133 * 18));
		cardPicker.setLayoutParams(cardPickParam);
		cardPicker.requestLayout();
	}
	/**
	 * Recomputes the round statistics and redraws the totals, the open hole's column on its card
	 * and the drawer's three counters from the working fields.
	 */
	public void refreshScoreTexts() {
		HoleScore holeScore;
		if (holeIndex < frontHoles.size()) {
			holeScore = frontHoles.get(holeIndex);
		} else {
			holeScore = backHoles.get(holeIndex - frontHoles.size());
		}
		double[] statistics = calculator.calcStatistics(frontHoles, backHoles);
		totalScoreText.setText(String.valueOf((int) (statistics[0] + statistics[3])));
		totalPuttsText.setText(String.valueOf((int) (statistics[1] + statistics[4])));
		totalPenaltyText.setText(String.valueOf((int) (statistics[2] + statistics[5])));
		girText.setText(String.valueOf((int) statistics[11]) + "%");
		fairwayText.setText(String.valueOf((int) statistics[10]) + "%");
		if (holeIndex < frontHoles.size()) {
			frontCard.updateHole(holeIndex, holeScore, (int) statistics[0],
					(int) statistics[1], (int) statistics[2], (int) statistics[6], (int) statistics[8]);
		} else {
			backCard.updateHole(holeIndex - frontHoles.size(), holeScore,
					(int) statistics[3], (int) statistics[4], (int) statistics[5], (int) statistics[7],
					(int) statistics[9]);
		}
		strokesText.setText(String.valueOf(strokes));
		puttsText.setText(String.valueOf(putts));
		penaltyText.setText(String.valueOf(penalties));
		totalOverPar = calcOverPar();
		overParText.setText(String.valueOf(totalOverPar));
	}
	/**
	 * Sums score minus par over holes with a positive score; scores of 5 and 3 on two par 4s and
	 * one unscored hole give +1 - 1 = 0. A hole whose score or par does not parse is skipped.
	 */
	private int calcOverPar() {
		int overPar = 0;
		List<HoleScore> allHoles = new ArrayList<HoleScore>(frontHoles);
		allHoles.addAll(backHoles);
		for (HoleScore hole : allHoles) {
			try {
				int scoreValue = Integer.parseInt(hole.Score);
				if (scoreValue > 0) {
					overPar = overPar + (scoreValue - Integer.parseInt(hole.Par));
				}
			} catch (Exception e) {
				// unscored holes do not count
			}
		}
		return overPar;
	}
	/**
	 * Moves to the front card and sizes the picker to one of its columns, as showBackPage does for
	 * the back.
	 */
	public void showFrontPage() {
		viewPager.setCurrentItem(frontPage);
		LinearLayout.LayoutParams cardPickParam = new LinearLayout.LayoutParams(
				(int) (trackWidth / (frontHoles.size() + 1)),
				(int) (baseSize / 133 * 18));
		cardPicker.setLayoutParams(cardPickParam);
		cardPicker.requestLayout();
	}
	/**
	 * Sets the counters and icons to match the working values; the rule kept is strokes of at
	 * least putts + penalties + 1, so strokes 4, putts 2, penalties 1 greys putt-up and
	 * penalty-up.
	 */
	public void refreshHoleButtons() {
		strokesText.setText(String.valueOf(strokes));
		puttsText.setText(String.valueOf(putts));
		penaltyText.setText(String.valueOf(penalties));
		// At maxStrokes only the stroke-up icon changes; every other icon keeps its previous
		// state.
		if (strokes == maxStrokes) {
			updateStrokeUpIcon(false);
		} else {
			updateStrokeUpIcon(true);
			if (strokes > 0) {
				updateStrokeDownIcon(true);
			}
			if (strokes == penalties + putts + 1) {
				updatePuttUpIcon(false);
				updatePenaltyUpIcon(false);
			} else {
				updatePuttUpIcon(true);
				updatePenaltyUpIcon(true);
			}
			if (putts == 0) { // 如果推杆数为0，削减按钮禁用
				updatePuttDownIcon(false);
			} else {
				updatePuttDownIcon(true);
			}
			if (penalties == 0) { // 如果惩罚杆为0，削减按钮禁用
				updatePenaltyDownIcon(false);
			} else {
				updatePenaltyDownIcon(true);
			}
		}
	}
	/**
	 * Opens the record card editor with the match converted by RoundSaver and edit set.
	 */
	public final void openRecordCard() {
		Intent intent = new Intent(activity, RecordCardA.class);
		intent.putExtra("match", new RoundSaver(this.activity).convert(this.matchScore));
		
		intent.putExtra("edit", true);
		activity.startActivity(intent);
	}
	/**
	 * Shows the current hole with its neighbours, wrapping at both ends: with 18 holes, index 17
	 * shows 16 and 0, and index 0 shows 17 and 1.
	 */
	public void refreshHoleHeader() {
		HoleScore currentHole;
		if (holeIndex < frontHoles.size()) {
			currentHole = frontHoles.get(holeIndex);
		} else {
			currentHole = backHoles.get(holeIndex - frontHoles.size());
		}
		String prevName;
		String nextName;
		List<HoleScore> allHoles = new ArrayList<HoleScore>();
		allHoles.addAll(frontHoles);
		allHoles.addAll(backHoles);
		// The last-hole branch is tested first and reads holeIndex - 1, so the round needs at
		// least two holes in total.
		if (holeIndex == allHoles.size() - 1) {
			prevName = allHoles.get(holeIndex - 1).holeName;
			nextName = allHoles.get(0).holeName;
		} else if (holeIndex == 0) {
			prevName = allHoles.get(allHoles.size() - 1).holeName;
			nextName = allHoles.get(holeIndex + 1).holeName;
		} else {
			prevName = allHoles.get(holeIndex - 1).holeName;
			nextName = allHoles.get(holeIndex + 1).holeName;
		}
		prevHoleName.setText(prevName);
		currentHoleName.setText(currentHole.holeName);
		parText.setText("PAR" + currentHole.Par);
		nextHoleName.setText(nextName);
		// Holes with track records (recordType 2) get a locked drawer; others get working buttons.
		applyRecordType(currentHole.recordType);
	}
	/**
	 * Opens the track record screen at page, with the whole match passed along.
	 */
	public void openTrackRecord(int page) {
		Intent intent = new Intent(activity, CareerTrackRecordA.class);
		intent.putExtra("indexFromScoreBox", page);
		intent.putExtra("matchscore", matchScore);
		activity.startActivity(intent);
		ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.4");
	}
	/**
	 * Prepares the match for upload: filters altered scores, copies totals from the labels, counts
	 * holes, stamps an MD5 of the holes and sets Flag 2 if any hole has more than one track
	 * record, then sends it or saves it offline.
	 */
	public void saveMatch() {
		calculator.filterAlteredScores(matchScore, frontHoles, backHoles);
		List<HoleScore> trackHoles=new ArrayList<HoleScore>();
		 trackHoles.addAll(frontHoles);
		 trackHoles.addAll(backHoles);
		
		matchScore.Match.Score = totalScoreText.getText().toString();
		// Label text such as "72%" is split at the percent sign, storing "72".
		matchScore.Match.DA = fairwayText.getText().toString().split("%")[0];
		matchScore.Match.Gir = girText.getText().toString().split("%")[0];
		matchScore.Match.Holes = Integer.toString(calculator.getScoredCount());
		matchScore.Match.THole = String.valueOf(frontHoles.size()
				+ backHoles.size());
		matchScore.Match.MD5 = ScoreCache.getInstance().encodeJson(trackHoles);
		int trCount = trackHoles.size();
		for (int i = 0; i < trCount; i++) {
			HoleScore holeScore = trackHoles.get(i);
			if (holeScore.TrackRecordList != null) {
				if (holeScore.TrackRecordList.size() > 1) {
					matchScore.Match.Flag = 2;
					break;
				}
			}
		}
		// The list is replaced by one new list with front holes first, then back holes.
		matchScore.ScorecardList = trackHoles;
		if (CommonUtils.isNetworkAvailable(activity)) {
			String saveMsg = CommonUtils.getStringResource(activity,
					R.string.save_score_dialog_message);
			loadingDialog.setMessage(saveMsg);
			loadingDialog.show();
			// An Id containing 年 is sent empty. sendWithContext later fills an empty Id with
			// specialKey.
			if (matchScore.Match.Id.contains("年")) {
				matchScore.Match.Id = "";
			}
			Object[] params = {0, matchScore};
			// The callback gets result 0 and parameters {0, matchScore}; modified is cleared right
			// after the call, not when an answer comes back.
			resultCallback.onResult(0, params);
			matchScore.modified = false;
		} else {
			//在保存的时候，如果没有网络，覆盖存储
			finishSaving(false, true);
		}
	}
	/**
	 * Composes the share image: builds the name row and the title and course rows off screen,
	 * renders them, the header panel and the footer into RGB_565 bitmaps, stacks these on one
	 * canvas, saves it as scorecard.png and opens sharing or posts a ShareEvent.
	 */
	public final void drawShareImage(RoundImageView avatarView,TextView nameView){
		ImageView qrCodeView = new ImageView(activity);
		int iconWidth = CommonUtils.dpToPx(90);
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(iconWidth,iconWidth);
		cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cardParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cardParams.rightMargin = CommonUtils.dpToPx(5);
		cardParams.topMargin = CommonUtils.dpToPx(5);
		cardParams.bottomMargin = CommonUtils.dpToPx(5);
		qrCodeView.setImageResource(R.drawable.qr_code);
		qrCodeView.setLayoutParams(cardParams);
		//------------for nameAndIconView ---------------
		final RelativeLayout nameAndIconView = new RelativeLayout(activity);
		nameAndIconView.setLayoutParams(new RelativeLayout.LayoutParams(pageWidth, WindowManager.LayoutParams.WRAP_CONTENT));
		nameAndIconView.setBackgroundColor(activity.getResources().getColor(R.color.accent));
		nameAndIconView.addView(avatarView);
		nameAndIconView.addView(nameView);
		nameAndIconView.addView(qrCodeView);
		// These views are never attached to a window, so they must be measured and laid out by
		// hand at fixed sizes, or they would draw at zero size.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(nameRowHeight, MeasureSpec.EXACTLY);
		nameAndIconView.measure(widthMeasureSpec, heightMeasureSpec);
		nameAndIconView.layout(0, 0, pageWidth, nameRowHeight);
		//--------------for top-------------------
		final RelativeLayout topTitleView = new RelativeLayout(activity);
		topTitleView.setBackgroundResource(R.drawable.topcover);
		topTitleView.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, headerHeight));
		ImageView imageView = new ImageView(activity);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		imageView.setBackgroundResource(R.drawable.newlogo);
		imageView.setId(R.id.card);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imageParams);
		topTitleView.addView(imageView);
		TextView appNameView = new TextView(activity);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.BELOW, R.id.card);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParams.topMargin = CommonUtils.dpToPx(2);
		appNameView.setLayoutParams(logoParams);
		appNameView.setText(R.string.app_name);
		appNameView.setTextColor(Color.WHITE);
		topTitleView.addView(appNameView);
		//-------------for courseInfoView------------
		final RelativeLayout courseInfoView = new RelativeLayout(activity);
		courseInfoView.setLayoutParams(new RelativeLayout.LayoutParams(pageWidth, infoHeight));
		courseInfoView.setBackgroundColor(activity.getResources().getColor(R.color.accent));
		TextView dateTextView = new TextView(activity);
		RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dateParams.leftMargin = CommonUtils.dpToPx(10);
		dateParams.addRule(RelativeLayout.CENTER_VERTICAL);
		dateTextView.setLayoutParams(dateParams);
		dateTextView.setText(dateText);
		dateTextView.setTextSize(16);
		dateTextView.setTextColor(Color.GRAY);
		TextView countryAndCourseView = new TextView(activity);
		RelativeLayout.LayoutParams countryAndCountryNameParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		countryAndCountryNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		countryAndCourseView.setLayoutParams(countryAndCountryNameParams);
		// trim drops the separator spaces when the country is empty; send makes a null country "".
		countryAndCourseView.setText((countryName+"  "+courseName).trim());
		countryAndCourseView.setTextSize(18);
		countryAndCourseView.setTextColor(Color.WHITE);
		TextView countryNameView = new TextView(activity);
		RelativeLayout.LayoutParams counNamParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		counNamParams.rightMargin = CommonUtils.dpToPx(10);
		counNamParams.addRule(RelativeLayout.CENTER_VERTICAL);
		counNamParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countryNameView.setLayoutParams(counNamParams);
		countryNameView.setText(courseSide);
		countryNameView.setTextSize(16);
		countryNameView.setTextColor(Color.GRAY);
		courseInfoView.addView(dateTextView);
		courseInfoView.addView(countryAndCourseView);
		courseInfoView.addView(countryNameView);
		//-------------for total--------------
		final LinearLayout topContainerView = new LinearLayout(activity);
		topContainerView.setOrientation(LinearLayout.VERTICAL);
		topContainerView.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, WindowManager.LayoutParams.WRAP_CONTENT));
		topContainerView.addView(topTitleView);
		topContainerView.addView(courseInfoView);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec =  MeasureSpec.makeMeasureSpec(infoAreaHeight, MeasureSpec.EXACTLY);
		topContainerView.measure(widthMeasureSpec, heightMeasureSpec);
		topContainerView.layout(0, 0, pageWidth, infoAreaHeight);
		ViewSizing.measureAndLayout(headerPanel, pageWidth, pageHeight);
		ViewSizing.measureAndLayout(footerView, pageWidth, footerHeight);
		// RGB_565 has no alpha channel and uses 2 bytes per pixel, so the image is opaque.
		Bitmap headerBitmap = Bitmap.createBitmap(
				pageWidth, pageHeight, Bitmap.Config.RGB_565);
		Canvas headerCanvas = new Canvas(headerBitmap);
		headerPanel.draw(headerCanvas);
		Bitmap footerBitmap = Bitmap.createBitmap(
				pageWidth, footerHeight, Bitmap.Config.RGB_565);
		Canvas footerCanvas = new Canvas(footerBitmap);
		footerView.draw(footerCanvas);
		Bitmap topBitmap = Bitmap.createBitmap(
				pageWidth, infoAreaHeight, Bitmap.Config.RGB_565);
		Canvas topCanvas = new Canvas(topBitmap);
		topContainerView.draw(topCanvas);
		Bitmap nameBitmap = Bitmap.createBitmap(
				pageWidth, nameRowHeight, Bitmap.Config.RGB_565);
		Canvas nameCanvas = new Canvas(nameBitmap);
		nameAndIconView.draw(nameCanvas);
		Bitmap shareBitmap = Bitmap.createBitmap(
				pageWidth, totalHeight ,
				Bitmap.Config.RGB_565);
		Canvas shareCanvas = new Canvas(shareBitmap);
		// The first card page starts one gap below the title and course rows.
		int nextTop = infoAreaHeight + spacing;
		shareCanvas.drawColor(activity.getResources().getColor(R.color.red0_shap));
		shareCanvas.drawBitmap(topBitmap, 0, 0, null);
		shareCanvas.drawBitmap(headerBitmap, 0, nextTop, null);
		// The header bitmap is reused: the front page was already drawn onto the share canvas, so
		// the pager shows the back card and the header is drawn again one pageHeight lower.
		if(backHoles.size() > 0) {
			viewPager.setCurrentItem(1,false);
			ViewSizing.measureAndLayout(headerPanel, pageWidth, pageHeight);
			headerPanel.draw(headerCanvas);
			nextTop = nextTop + pageHeight;
			shareCanvas.drawBitmap(headerBitmap, 0, nextTop, null);
		}
		// The footer goes below the last page drawn, and the name row goes one gap below the
		// footer.
		shareCanvas.drawBitmap(footerBitmap, 0, pageHeight + nextTop, null);
		shareCanvas.drawBitmap(nameBitmap, 0, nextTop + pageHeight + footerHeight + spacing, null);
		shareCanvas.save();
		shareCanvas.restore();
		ImageFileUtils.saveBitmap(shareBitmap,"images","scorecard.png");
		topBitmap.recycle();
		headerBitmap.recycle();
		footerBitmap.recycle();
		nameBitmap.recycle();
		//普通模式下打开分享面板，在分享反馈页面中则发送分享事件
		if(!(activity instanceof ShareAndFeedBackActivity)){
			String filePath = ImageFileUtils.getScorecardPath();
			ShareUtils.newInstance().setShareInf("", "", "", null);
			ShareUtils.newInstance().setShareImagePath(filePath);
			ShareUtils.newInstance().show(activity);
			// The pager may have moved to the back page above, so the picker is resized for the
			// page now shown.
			updateCardPicker();
		} else {
			EventBus.getDefault().post(new ShareEvent(0));
		}
	}
	/**
	 * Makes every drawer button respond; the icons are set separately by refreshHoleButtons.
	 */
	public void enableAllButtons() {
		enableStateButtons();
		enableStrokeUp();
		enableStrokeDown();
		enablePuttUp();
		enablePuttDown();
		enablePenaltyUp();
		enablePenaltyDown();
	}
	/**
	 * recordType 2 makes every button unresponsive and grey, hides the state buttons and puts a
	 * border on the panel; any other value undoes this and redraws icons from the working values.
	 */
	public void applyRecordType(int recordType) {
		if (recordType == 2) {
			disableAllButtons();
			applyLockedLayout();
		} else {
			enableAllButtons();
			refreshHoleButtons();
			stateNegTwoButton.setVisibility(View.VISIBLE);
			stateOneButton.setVisibility(View.VISIBLE);
			stateNegOneButton.setVisibility(View.VISIBLE);
			infoPanel.setBackgroundResource(0);
		}
	}
	/**
	 * Acts only when the panel is visible, and hides the hint with it.
	 */
	public void hideInfoPanel() {
		if (infoPanel.getVisibility() == View.VISIBLE) {
			infoPanel.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
		}
	}
	/**
	 * The handler listens to both animations; onAnimationStart and onAnimationEnd tell them apart
	 * by identity.
	 */
	public void loadAnimations() {
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
		hideAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.slide_down_hide);
		showAnimation.setAnimationListener(this);
		hideAnimation.setAnimationListener(this);
	}
	/**
	 * Saves the open hole first so its edits survive the move, then steps back, wrapping from the
	 * first hole to the last: with 9 + 9 holes, index 0 becomes 17, and the back page opens if the
	 * front was shown.
	 */
	public void previousHole() {
		saveCurrentHole();
		holeIndex--;
		if (holeIndex == -1) {
			holeIndex = frontHoles.size() + backHoles.size() - 1;
		}
		if (holeIndex < frontHoles.size() && pageIndex != 0) {
			showFrontPage();
		} else if (holeIndex == frontHoles.size() + backHoles.size() - 1
				&& backHoles.size() >= 1 && pageIndex != 1) {
			showBackPage();
		}
		scrollCardPicker();
		loadCurrentHole();
		refreshHoleHeader();
	}
	/**
	 * Copies a list by Java serialization round trip, so every element must be Serializable or an
	 * IOException is thrown; the result shares no objects with src.
	 */
	@SuppressWarnings("unchecked")
	public final <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        out.close();
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        in.close();
        return dest;
    }
	/**
	 * Saves, then steps forward, wrapping after the last hole: with 9 front holes, index 8 becomes
	 * 9 and opens the back page, while 17 of 18 becomes 0 and opens the front page.
	 */
	public void nextHole() {
		saveCurrentHole();
		holeIndex++;
		if (holeIndex == frontHoles.size() + backHoles.size()) {
			holeIndex = 0;
		}
		if (holeIndex > frontHoles.size() - 1 && backHoles.size() >= 1
				&& pageIndex != 1) {
			showBackPage();
		} else if (holeIndex == 0 && pageIndex != 0) {
			showFrontPage();
		}
		scrollCardPicker();
		loadCurrentHole();
		refreshHoleHeader();
	}
	/**
	 * Starts the share image; the sharing itself happens once drawShareImage runs.
	 */
	public void share() {
		buildPlayerHeader();
		ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.6");
	}
	/**
	 * Fades the overlay: hiding sets it gone only when the fade ends so it stays visible while
	 * fading, and showing makes it visible before the fade starts.
	 */
	public final void animateOverlay(int type) {
		switch (type) {
			case animHide:
				Animation animation = AnimationUtils
						.loadAnimation(activity, R.anim.trans_out);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						overlayView.setVisibility(View.GONE);
					}
				});
				overlayView.startAnimation(animation);
				break;
			case animShow:
				overlayView.setVisibility(View.VISIBLE);
				animation = AnimationUtils
						.loadAnimation(activity, R.anim.trans_in);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				overlayView.startAnimation(animation);
				break;
		}
	}
	/**
	 * Reloads the cards from matchScore when it is marked modified, rebuilding both lists, totals
	 * and rates as showMatchDetail does but keeping each hole's edit markers; otherwise only puts
	 * the action buttons into their save state.
	 */
	public void loadScores() {
		if (matchScore.modified) { // 如果分数已被修改过
			frontHoles.clear();
			backHoles.clear();
			totalStrokes = 0;
			totalPutts = 0;
			totalPenalties = 0;
			totalPar = 0;
			totalOverPar = 0;
			int scoreCount = matchScore.ScorecardList.size();
			for (int i = 0; i < scoreCount; i++) {
				HoleScore score = matchScore.ScorecardList.get(i);
				// Holes are matched by position, so ScorecardList must be in the same order as
				// holeList.
				score.FairwayId = holeList.get(i).HoleId;
				score.Par = holeList.get(i).HolePar;
				score.holeName = holeList.get(i).HoleName;
				score.Serial = Integer.toString(i + 1);
				if (score.TrackRecordList == null || score.TrackRecordList.size() < 1) {
					score.recordType = 1;
				} else {
					score.recordType = 2;
				}
				int scoreValue, putts, penalties, par;
				try {
					scoreValue = Integer.parseInt(score.Score);
					// Only positive scores count toward over par here, so unscored holes add
					// nothing.
					if (scoreValue > 0) {
						totalOverPar = totalOverPar
								+ (scoreValue - Integer.parseInt(score.Par));
					}
				} catch (Exception e) {
					scoreValue = 0;
				}
				try {
					putts = Integer.parseInt(score.Putting);
				} catch (Exception e) {
					putts = 0;
				}
				try {
					penalties = Integer.parseInt(score.Penalty);
				} catch (Exception e) {
					penalties = 0;
				}
				try {
					par = Integer.parseInt(score.Par);
				} catch (Exception e) {
					par = 0;
				}
				totalStrokes = totalStrokes + scoreValue;
				totalPutts = totalPutts + putts;
				totalPenalties = totalPenalties + penalties;
				totalPar = totalPar + par;
				calculator.setGreenInRegulation(scoreValue, putts, penalties, par, score);
				if (score.BranchId.equals(matchScore.Match.OutId)) { // 前九洞
					frontHoles.add(score);
				} else {
					backHoles.add(score);
				}
			}
			fairwayPercent = (int) calculator.calcFairwayRate(matchScore.ScorecardList);
			girPercent = (int) calculator.calcGirRate(matchScore.ScorecardList);
			frontCard.setScores(frontHoles, true);
			if (backCard != null) {
				backCard.setScores(backHoles, false);
			}
			refreshScoreTexts();
			updateActionButtons(false);
		} else {
			updateActionButtons(true);
		}
	}

	/**
	 * Creates the width listener for the cards; when a new width is reported, it becomes
	 * trackWidth, the picker gets a new column width for the page shown and, with the drawer open,
	 * is moved back onto the hole.
	 */
	@Override
	public void dismissLoading() {
		widthListener = new OnWidthChangedListener() {
			@Override
			public void onWidthChanged(int width) {

				if (trackWidth != width && cardPicker != null) {

					trackWidth = width ;
					LinearLayout.LayoutParams cardPickParam = new LinearLayout.LayoutParams(
							(int) (trackWidth / (pageIndex == 0 ?
									frontHoles.size() + 1 : backHoles.size() + 1)),
							(int) (baseSize / 133 * 18));
					cardPicker.setLayoutParams(cardPickParam);
					cardPicker.requestLayout();

					if (drawerPanel.getVisibility() == View.VISIBLE) {
						scrollCardPicker();
					}
				}
			}
		};
	}

	/**
	 * Replacing the match reloads the screen only if the new object is marked modified.
	 */
	public void setMatchScore(MatchScore matchScore) {
		this.matchScore = matchScore;
		loadScores();
	}

	/**
	 * Same sizing as the width listener, on demand: the picker column is trackWidth / (holes on
	 * the shown page + 1).
	 */
	public final void updateCardPicker() {
		LinearLayout.LayoutParams cardPickParam = new LinearLayout.LayoutParams(
				(int) (trackWidth / (pageIndex == 0 ?
						frontHoles.size() + 1 : backHoles.size() + 1)),
				(int) (baseSize / 133 * 18));

		cardPicker.setLayoutParams(cardPickParam);
		cardPicker.requestLayout();

		if (drawerPanel.getVisibility() == View.VISIBLE) {
			scrollCardPicker();
		}
	}
	/**
	 * Must run before a card is tapped, since opening the drawer starts showAnimation, and before
	 * saveMatch shows loadingDialog.
	 */
	@Override
	public void refreshTable() {
		loadAnimations();
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessageResId(R.string.save_score_dialog_message);
	}
	/**
	 * Moves the picker onto the open hole's column: trackWidth 1000 with 9 front holes gives 100
	 * px columns, so hole 3 slides to 300 - marginLineWidth; back holes use their own index and
	 * column width.
	 */
	public void scrollCardPicker() {
		int page = holeIndex;
		int split = (int) (trackWidth / (frontHoles.size() + 1));
		if (holeIndex >= frontHoles.size() && backHoles.size() >= 1) {
			page = holeIndex - frontHoles.size();
			split = (int) (trackWidth / (backHoles.size() + 1));
		}
		cardPicker.slideTo(page * split - (int)marginLineWidth, 0);
	}
	/**
	 * Up-button counterpart of updateMinusIcon; only the icon changes.
	 */
	public void setPlusIcon(ImageButton button, boolean enable) {
		if (enable) {
			button.setImageResource(R.drawable.up_icon);
		} else {
			button.setImageResource(R.drawable.up_disabled_icon);
		}
	}
	public void updatePenaltyUpIcon(boolean enable) {
		if (enable) {
			setPlusIcon(penaltyUpButton, true);
		} else {
			setPlusIcon(penaltyUpButton, false);
		}
	}
	public void updatePuttUpIcon(boolean enable) {
		if (enable) {
			setPlusIcon(puttUpButton, true);
		} else {
			setPlusIcon(puttUpButton, false);
		}
	}
	public void updateStrokeUpIcon(boolean enable) {
		if (enable) {
			setPlusIcon(strokeUpButton, true);
		} else {
			setPlusIcon(strokeUpButton, false);
		}
	}

	
	/**
	 * Greys every arrow, hides the three state buttons and draws the info panel with a border.
	 */
	public void applyLockedLayout() {
		setPlusIcon(strokeUpButton, false);
		setPlusIcon(puttUpButton, false);
		setPlusIcon(penaltyUpButton, false);
		updateMinusIcon(strokeDownButton, false);
		updateMinusIcon(puttDownButton, false);
		updateMinusIcon(penaltyDownButton, false);
		stateNegOneButton.setVisibility(View.INVISIBLE);
		stateNegTwoButton.setVisibility(View.INVISIBLE);
		stateOneButton.setVisibility(View.INVISIBLE);
		infoPanel.setBackgroundResource(R.drawable.stroke_back);
	}
	/**
	 * Makes every drawer button ignore taps; icons are left for applyLockedLayout.
	 */
	public void disableAllButtons() {
		disableStateButtons();
		disableStrokeUp();
		disableStrokeDown();
		disablePuttUp();
		disablePuttDown();
		disablePenaltyUp();
		disablePenaltyDown();
	}

	/**
	 * Builds all model state and both cards. It must run before send (the view binding), which uses frontCard
	 * and backCard. A null match leaves every field unchanged.
	 */
	@Override
	public void showMatchDetail(Context context, @Nullable MatchScore matchScore, int mode) {
		if(matchScore == null) return;

		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		this.mode=mode;
		this.friendName=matchScore.friendName;
		// A fresh MatchScore wraps the caller's Match and ScorecardList objects, so edits to holes
		// reach the caller's data as well.
		this.matchScore=new MatchScore();
		this.matchScore.Match=matchScore.Match;
		this.matchScore.ScorecardList=matchScore.ScorecardList;
		this.matchScore.modified=false;

		frontHoles = new ArrayList<HoleScore>();
		backHoles = new ArrayList<HoleScore>();
		pageViews = new ArrayList<View>();
		calculator = new MatchScoreCalculator();

		// In the share feedback screen the whole screen is measured; elsewhere the usable size is.
		// A width of 1080 gives baseSize 897.75 and a height of 1920 gives trackWidth 1344.
		if(this.activity instanceof ShareAndFeedBackActivity){
			baseSize = CommonUtils.getScreenWidth(this.activity) * 0.83125f;
			float screenHeight = CommonUtils.getScreenHeight(this.activity);
			trackWidth = screenHeight * 0.7f;
		}else{
			Point point = CommonUtils.getUsableSize(this.activity);
			baseSize = point.x * 0.83125f;
			trackWidth = point.y * 0.7f;
		}


		float fontScale = 15;

		float smallFontScale = 10;

		float infoFontScale = 18;

		float lineHeightScale = 18;

		float currentHeight = baseSize;

		// Each size is baseSize / 133 times its scale: with baseSize 798, fontHeight 90,
		// smallHeight 60, infoHeight 108 and lineHeight 108.
		float fontHeight = currentHeight / 133 * fontScale;
		float smallHeight = currentHeight / 133 * smallFontScale;

		// This local shadows the infoHeight field, which only buildPlayerHeader sets.
		float infoHeight = currentHeight / 133 * infoFontScale;

		float lineHeight = currentHeight / 133 * lineHeightScale;

		loadHoleList();
		Logger.error(tag, "holeList---->size--->" + holeList.size());
		Logger.error(tag, "scorecardList---->size--->" + matchScore.ScorecardList.size());

		totalStrokes = 0;
		totalPutts = 0;
		totalPenalties = 0;
		totalPar = 0;
		totalOverPar=0;
		int scoreCount = this.matchScore.ScorecardList.size();
		backupBackHoles = new ArrayList<>();
		backupFrontHoles = new ArrayList<>();
		for (int i = 0; i < scoreCount; i++) {
			HoleScore holeScore = this.matchScore.ScorecardList.get(i);
			holeScore.Par = holeList.get(i).HolePar;
			holeScore.FairwayId = holeList.get(i).HoleId;
			holeScore.holeName = holeList.get(i).HoleName;
			holeScore.Serial = Integer.toString(i + 1);

			if (holeScore.TrackRecordList == null || holeScore.TrackRecordList.size() < 1) {
				holeScore.recordType = 1;
			} else {
				holeScore.recordType = 2;
			}
			int scoreValue, putts, penalties, par;
			// Clearing Oper and isAlter means only edits made on this screen mark a hole as
			// changed.
			holeScore.Oper = null;
			holeScore.isAlter = false;
			try {
				// Unlike loadScores and calcOverPar, a parsed score of 0 still adds score minus
				// par here.
				scoreValue = Integer.parseInt(holeScore.Score);
				totalOverPar = totalOverPar
						+ (scoreValue - Integer.parseInt(holeScore.Par));
			} catch (Exception e) {
				scoreValue = 0;
			}
			try {
				putts = Integer.parseInt(holeScore.Putting);
			} catch (Exception e) {
				putts = 0;
			}
			try {
				penalties = Integer.parseInt(holeScore.Penalty);
			} catch (Exception e) {
				penalties = 0;
			}
			try {
				par = Integer.parseInt(holeScore.Par);
			} catch (Exception e) {
				par = 0;
			}

			totalStrokes = totalStrokes + scoreValue;
			totalPutts = totalPutts + putts;
			totalPenalties = totalPenalties + penalties;
			totalPar = totalPar + par;
			calculator.setGreenInRegulation(scoreValue, putts, penalties, par,
					holeScore);
			// Holes on the OutId branch go to the front card; every other hole goes to the back.
			if (holeScore.BranchId.equals(matchScore.Match.OutId)) { // 前九洞
				frontHoles.add(holeScore);
			} else {
				backHoles.add(holeScore);
			}
		}

		// calculate fairway and green in regulation rates
		fairwayPercent = (int) calculator.calcFairwayRate(matchScore.ScorecardList);
		girPercent = (int) calculator.calcGirRate(matchScore.ScorecardList);

		// initialize front scorecard
		frontCard = new ScoreCardView(this.activity, this.mode, trackWidth, currentHeight,
				fontHeight, smallHeight, lineHeight, infoHeight, widthListener);
		// initialize back scorecard, if back holes not empty
		if (backHoles.size() > 0) {
			backCard = new ScoreCardView(this.activity, this.mode, trackWidth, currentHeight,
					fontHeight, smallHeight, lineHeight, infoHeight, widthListener);
		}
		frontCard.setScores(frontHoles, true);
		if (backCard != null) {
			backCard.setScores(backHoles, false);
		}
		// If copying fails, the backups stay the empty lists made above, and a later revert
		// restores empty cards.
		try {
			backupBackHoles = deepCopy(backHoles);
			backupFrontHoles = deepCopy(frontHoles);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// frontCard always exists here, so this line needs no null check.
		marginLineWidth = frontCard.getMarginLineWidth();
	}

	/**
	 * Set only from loadCurrentHole; read by saveCurrentHole and clearCurrentHole.
	 */
	public final void setAltered(boolean altered) {
		this.altered = altered;
	}

	@Override
	public void showMatch(MatchScore matchScore) {
		setMatchScore(matchScore);
	}

	/**
	 * Passing null makes both cards ignore taps while the drawer is open; hideDrawer passes this
	 * handler back.
	 */
	public void setBoardClickListener(OnClickListener clickListener) {
		if (backCard != null) {
			backCard.setOnClickListener(clickListener);
		}
		frontCard.setOnClickListener(clickListener);
	}
	/**
	 * Clickability only; the look of the state buttons is set by the select methods.
	 */
	public void enableStateButtons() {
		stateNegOneButton.setClickable(true);
		stateOneButton.setClickable(true);
		stateNegTwoButton.setClickable(true);
	}
	public void disableStateButtons() {
		stateNegOneButton.setClickable(false);
		stateOneButton.setClickable(false);
		stateNegTwoButton.setClickable(false);
	}
	/**
	 * Binds the screen: element 0 of the array is the root view; the cards get the ids onClick
	 * switches on, every control is looked up and routed to this handler, visibility follows mode,
	 * and the pager gets the card pages. Must run after showMatchDetail.
	 */
	@Override
	public void send(Object[] cloudTaskThread) {
		View view = (View) cloudTaskThread[0];
		frontCard.setId(R.id.journal_card_view1);
		if (backCard != null) {
			backCard.setId(R.id.journal_card_view);
		}
		cardPicker = (CardPickView) view.findViewById(R.id.journal_card_picker);
		overlayView = view.findViewById(R.id.overlay);
		hintText = (TextView) view.findViewById(R.id.info_hint);
		teeContainer = (FrameLayout) view.findViewById(R.id.tee_container);
		nameText = (MarqueeTextView) view.findViewById(R.id.name_text);
		leftActionText = (TextView) view.findViewById(R.id.left_action_text);
		trackText=(TextView)view.findViewById(R.id.track_text);
		rightActionText = (TextView) view.findViewById(R.id.right_action_text);
		headerText = (TextView) view.findViewById(R.id.header_text);
		footerView = (View) view.findViewById(R.id.fine_print_layout);
		titleLabel = (TextView) view.findViewById(R.id.title_label);
		subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
		infoLabel = (TextView) view.findViewById(R.id.info_label);
		viewPager = (ViewPager) view.findViewById(R.id.journal_card_pager);
		totalParText = (TextView) view.findViewById(R.id.total_par_text);
		totalScoreText = (TextView) view.findViewById(R.id.total_score_text);
		overParText = (TextView) view.findViewById(R.id.total_over_par_text);
		totalPuttsText = (TextView) view.findViewById(R.id.total_putts_text);
		fairwayText = (TextView) view.findViewById(R.id.fairway_text);
		girText = (TextView) view.findViewById(R.id.gir_text);
		totalPenaltyText = (TextView) view.findViewById(R.id.total_penalty_text);
		saveButton = (View) view.findViewById(R.id.save_button);
		prevHoleName = (TextView) view.findViewById(R.id.prev_hole_name);
		currentHoleName = (TextView) view.findViewById(R.id.current_hole_name);
		parText = (TextView) view.findViewById(R.id.hole_par_text);
		nextHoleName = (TextView) view.findViewById(R.id.next_hole_name);
		prevHoleLayout = (RelativeLayout) view.findViewById(R.id.prev_hole_layout);
		nextHoleLayout = (RelativeLayout) view.findViewById(R.id.next_hole_layout);
		strokesText = (TextView) view.findViewById(R.id.strokes_text);
		puttsText = (TextView) view.findViewById(R.id.putts_text);
		penaltyText = (TextView) view.findViewById(R.id.penalty_text);
		strokeUpButton = (ImageButton) view.findViewById(R.id.stroke_up_button);
		strokeDownButton = (ImageButton) view.findViewById(R.id.stroke_down_button);
		puttUpButton = (ImageButton) view.findViewById(R.id.putt_up_button);
		puttDownButton = (ImageButton) view.findViewById(R.id.putt_down_button);
		penaltyUpButton = (ImageButton) view.findViewById(R.id.penalty_up_button);
		penaltyDownButton = (ImageButton) view.findViewById(R.id.penalty_down_button);
		headerPanel = (LinearLayout) view.findViewById(R.id.header_layout);
		drawerPanel = (LinearLayout) view.findViewById(R.id.journal_bottom_panel);
		infoPanel = (LinearLayout) view.findViewById(R.id.info_panel);
		stateNegOneButton = (ImageButton) view.findViewById(R.id.state_negone_button);
		stateOneButton = (ImageButton) view.findViewById(R.id.state_one_button);
		stateNegTwoButton = (ImageButton) view.findViewById(R.id.state_negtwo_button);
		cancelPanel = (LinearLayout) view.findViewById(R.id.cancel_layout);
		headerPanel = (LinearLayout) view.findViewById(R.id.header_layout);
		confirmPanel = (LinearLayout) view.findViewById(R.id.confirm_layout);
		prevHoleLayout.setOnClickListener(this);
		nextHoleLayout.setOnClickListener(this);
		// titleBar
		leftActionText.setOnClickListener(this);
		rightActionText.setOnClickListener(this);
		trackText.setOnClickListener(this);
		// board click listener
		if (backCard != null) {
			backCard.setOnClickListener(this);
		}
		frontCard.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		stateNegOneButton.setOnClickListener(this);
		stateOneButton.setOnClickListener(this);
		stateNegTwoButton.setOnClickListener(this);
		strokeUpButton.setOnClickListener(this);
		strokeDownButton.setOnClickListener(this);
		puttUpButton.setOnClickListener(this);
		puttDownButton.setOnClickListener(this);
		penaltyUpButton.setOnClickListener(this);
		penaltyDownButton.setOnClickListener(this);

		cancelPanel.setOnClickListener(this);
		confirmPanel.setOnClickListener(this);
		// Every mode hides the subtitle and info labels; only edit mode shows the track action,
		// and share mode also drops the right action.
		if(mode==modeView){
			subtitleLabel.setVisibility(View.GONE);
			infoLabel.setVisibility(View.GONE);
			trackText.setVisibility(View.GONE);
		}else if(mode==modeEdit){
			subtitleLabel.setVisibility(View.GONE);
			infoLabel.setVisibility(View.GONE);
			trackText.setVisibility(View.VISIBLE);
		}else if(mode==modeShare){
			subtitleLabel.setVisibility(View.GONE);
			infoLabel.setVisibility(View.GONE);
			trackText.setVisibility(View.GONE);
			rightActionText.setVisibility(View.GONE);
		}
		// The picker starts sized for the front card, which the pager shows first.
		LinearLayout.LayoutParams cardPickParam=new LinearLayout.LayoutParams(
				( int ) (trackWidth / (frontHoles.size() + 1)),
				(int) (baseSize / 133 * 18));
		cardPicker.setLayoutParams(cardPickParam);
		cardPicker.requestLayout();

		pageViews.add(frontCard);
		if (backCard != null) {
			pageViews.add(backCard);
		}
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(new GuidePagerAdapter(pageViews));
		// A null country becomes "" so later text joins do not print "null".
		countryName = matchScore.Match.CountryName==null ? "" : matchScore.Match.CountryName;
		dateText = CommonUtils.convertDateFormat(matchScore.Match.Date, "yyyyMMdd", "yyyy / MM / dd");
		courseName = matchScore.Match.courseName;
		String inName = matchScore.Match.InName==null ? "" : matchScore.Match.InName;
		// Both nines' names, with "" in place of a missing in-side name.
		courseSide = matchScore.Match.OutName + " " + inName;
		headerText.setText(dateText + "   " + countryName +"  "+ courseName + "   " + courseSide);
		// Flag 2, also set by saveMatch, marks a match that has track records, and onClick then
		// opens the track view instead of the record card.
		if(2==matchScore.Match.Flag){
			trackText.setText(R.string.track_title);
		}else{
			trackText.setText(R.string.add_record);
		}
	}
	public void disableStrokeUp() {
		strokeUpButton.setClickable(false);
	}
	/**
	 * Handles a finished task: element 0 is the result code, 1 the task type and 2, for type 1,
	 * the loaded match. Type 0 gives an empty Id the specialKey and ends as not saved to the
	 * cloud; type 1 takes the loaded Id and, in edit mode only, ends as saved.
	 */
	@Override
	public void sendWithContext(Context context, Object[] cloudTaskThread) {
		int resultCode = (Integer) cloudTaskThread[0];
		if (resultCode == 0) {
			int taskType = (Integer) cloudTaskThread[1];
			if (taskType == 0) {
				if (matchScore.Match.Id.equals("")) {
					matchScore.Match.Id = matchScore.Match.specialKey;
				}
				finishSaving(false, true);
			} else if (taskType == 1) {
				MatchScore loadedScore = (MatchScore) cloudTaskThread[2];
				matchScore.Match.Id = loadedScore.Match.Id;
				if (mode == modeEdit) {
					finishSaving(true, true);
				}
			}
		}
		// Runs for every result code, so the dialog also closes when the task reports a failure.
		hideLoading();
	}
	public void enablePenaltyDown() {
		penaltyDownButton.setClickable(true);
	}
	public void disablePenaltyDown() {
		penaltyDownButton.setClickable(false);
	}

	/**
	 * The picker is hidden only after the slide-down ends, so it stays visible during the
	 * animation.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == hideAnimation) {
			cardPicker.hide();
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	/**
	 * On the drawer's slide-up the picker is shown, moved to the hole, the header refreshed and
	 * the overlay faded in; any other animation this handler hears is the slide-down, which fades
	 * the overlay out.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == showAnimation) {
			cardPicker.show();
			scrollCardPicker();
			refreshHoleHeader();
			animateOverlay(animShow);
		} else {
			animateOverlay(animHide);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.left_action_text:
				// The left action closes the screen in view and share modes; in edit mode it saves
				// when the match was modified and closes otherwise.
				if (mode == modeView) {
					activity.finish();
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.5");
				} else if (mode == modeEdit) {
					if (matchScore.modified) {
						saveMatch();
						ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.7");
					} else {
						activity.finish();
						ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.5");
					}
				} else if (mode == modeShare) {
					activity.finish();
				}
				break;
			// The right action shares in view mode; in edit mode a modified match is reverted
			// instead: lists come from the backups, the cards redraw, and the match comes back
			// from ScoreCache.
			case R.id.right_action_text:
				if (mode == modeView) {
					share();
				} else if (mode == modeEdit) {
					if (matchScore.modified) {
						frontHoles.clear();
						backHoles.clear();
						try {
							// Copying again keeps the backups untouched, so the match can be
							// reverted again later.
							frontHoles = deepCopy(backupFrontHoles);
							backHoles = deepCopy(backupBackHoles);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						frontCard.setScores(frontHoles, true);
						if (backCard != null) {
							backCard.setScores(backHoles, false);
						}
						matchScore = ScoreCache.getInstance().getScorecard();
						matchScore.modified = false;
						refreshScoreTexts();
						updateActionButtons(true);
						ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.8");
					} else {
						share();
					}
				}
				break;
			case R.id.track_text:
				if (2 == matchScore.Match.Flag) { // 有轨迹记录的比赛直接显示
					openTrackRecord(0);
				} else {
					openRecordCard();
				}
				break;
			case R.id.prev_hole_layout:
				previousHole();
				if (mode == modeView) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.5.3");
				} else if (mode == modeEdit) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.3");
				}
				break;
			case R.id.next_hole_layout:
				nextHole();
				if (mode == modeView) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.5.3");
				} else if (mode == modeEdit) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.3");
				}
				break;
			// The save and cancel controls both close the drawer and undo a default fill; only
			// confirm writes the hole.
			case R.id.save_button:
				hideDrawer();
				clearCurrentHole();
				if (mode == 0) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.5.2");
				} else if (mode == 1) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.2");
				}
				break;
			case R.id.cancel_layout:
				hideDrawer();
				clearCurrentHole();
				if (mode == 0) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.5.2");
				} else if (mode == 1) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.2");
				}
				break;
			case R.id.confirm_layout:
				hideDrawer();
				saveCurrentHole();
				if (mode == 0) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2012.5.5.1");
				} else if (mode == 1) {
					ActionRegistry.getEventLogAction().getMessage(activity, null, "2015.1.1");
				}
				break;
			case R.id.state_one_button:
				selectStateOne();
				break;
			case R.id.state_negone_button:
				selectStateMinusOne();
				break;
			case R.id.state_negtwo_button:
				selectStateMinusTwo();
				break;
			case R.id.stroke_up_button:
				// The literal 15 matches maxStrokes; putt-up and penalty-up come back once strokes
				// exceed putts + penalties + 1, so 3 strokes with 2 putts going to 4 enables them.
				if (strokes < 15) {
					updateStrokeDownIcon(true);
					strokes++;
					strokesText.setText(String.valueOf(strokes));
					if (strokes > putts + penalties + 1) {
						updatePuttUpIcon(true);
						updatePenaltyUpIcon(true);
					}
				}
				if (strokes == maxStrokes) {
					updateStrokeUpIcon(false);
				}
				break;
			case R.id.stroke_down_button:
				// Lowering is refused at one stroke or when strokes do not exceed putts +
				// penalties. At exactly putts + penalties + 1, a penalty is dropped first, else a
				// putt: 4 strokes, 2 putts, 1 penalty become 3, 2, 0.
				if (strokes > putts + penalties && strokes != 1) {
					updateStrokeUpIcon(true);
					if (strokes == penalties + putts + 1) {
						updatePuttUpIcon(false);
						updatePenaltyUpIcon(false);
						if (penalties > 0) {
							penalties--;
							penaltyText.setText(String.valueOf(penalties));
							if (penalties == 0) {
								updatePenaltyDownIcon(false);
							}
						} else if (putts > 0) {
							putts--;
							puttsText.setText(String.valueOf(putts));
							if (putts == 0) {
								updatePuttDownIcon(false);
							}
						}
					} else {
						updatePuttUpIcon(true);
						updatePenaltyUpIcon(true);
					}
					strokes--;
					strokesText.setText(String.valueOf(strokes));
				}
				// At one stroke there is no room for putts or penalties, so those up icons grey
				// along with stroke-down.
				if (strokes == 1) {
					updateStrokeDownIcon(false);
					updatePuttUpIcon(false);
					updatePenaltyUpIcon(false);
				}
				break;
			case R.id.putt_up_button:
				// Putts stay below maxPutts and leave at least one stroke that is neither putt nor
				// penalty: 5 strokes with 1 penalty allow at most 3 putts.
				if (putts < maxPutts && putts < strokes - penalties - 1) {
					updatePuttDownIcon(true);
					putts++;
					puttsText.setText(String.valueOf(putts));
				}
				if (maxPutts == putts || strokes == putts + penalties + 1) {
					updatePuttUpIcon(false);
					updatePenaltyUpIcon(false);
				}
				break;
			case R.id.putt_down_button:
				// Lowering putts always frees room, so both up icons come back.
				if (putts >= 1) {
					updatePuttUpIcon(true);
					updatePenaltyUpIcon(true);
					putts--;
					puttsText.setText(String.valueOf(putts));
				}
				if (putts == 0) {
					updatePuttDownIcon(false);
				}
				break;
			case R.id.penalty_up_button:
				// Penalties keep the same margin: 5 strokes with 2 putts allow at most 2
				// penalties.
				if (penalties < strokes - putts - 1) {
					updatePenaltyDownIcon(true);
					penalties++;
					penaltyText.setText(String.valueOf(penalties));
				}
				if (strokes == putts + penalties + 1) {
					updatePuttUpIcon(false);
					updatePenaltyUpIcon(false);
				}
				break;
			case R.id.journal_card_view1:
			case R.id.journal_card_view:
				// A tap on a card opens the drawer on the hole under the finger; the last column
				// holds the totals.
				ScoreCardView card = (ScoreCardView) view;
				// With a column width of 100, a tap at x 350 hits column 3; on the back card with
				// 9 front holes that opens hole index 12.
				int column = (int) (card.touchX / card.columnWidth);
				if (column < (card == frontCard ? frontHoles : backHoles).size()) {
					holeIndex = card == frontCard ? column : frontHoles.size() + column;
					loadCurrentHole();
					refreshHoleHeader();
					// Card taps are detached so the cards ignore the user while the drawer is
					// open.
					setBoardClickListener(null);
					drawerPanel.setVisibility(View.VISIBLE);
					drawerPanel.startAnimation(showAnimation);
				}
				break;
			case R.id.penalty_down_button:
				// As with putts, removing a penalty frees room, so both up icons come back.
				if (penalties >= 1) {
					updatePenaltyUpIcon(true);
					updatePuttUpIcon(true);
					penalties--;
					penaltyText.setText(String.valueOf(penalties));
				}
				if (penalties == 0) {
					updatePenaltyDownIcon(false);
				}
				break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * The only place pageIndex changes; setCurrentItem calls that move the page reach here too.
	 */
	@Override
	public void onPageSelected(int page) {
		pageIndex = page;
	}

	/**
	 * Fills the summary labels from the totals computed at load and adds a tee label when the
	 * match's tee type is known; with zero total strokes the score labels keep their layout text,
	 * but par is always written.
	 */
	@Override
	public void showEmpty() {
		if(totalStrokes != 0){
			totalScoreText.setText(String.valueOf(totalStrokes));
			totalPuttsText.setText(String.valueOf(totalPutts));
			totalPenaltyText.setText(String.valueOf(totalPenalties));
			girText.setText(girPercent + "%");
			fairwayText.setText(fairwayPercent + "%");
			overParText.setText(String.valueOf(totalOverPar));
		}
		totalParText.setText(String.valueOf(totalPar));

		TableView<String> tableView = new SimpleTableView(activity);
		tableView.setBackground(0);
		Logger.errorLong("TeeType",""+matchScore.Match.TeeType);
		TeeType teeType = TeeType.getTee(matchScore.Match.TeeType);
		if (teeType != null) {
			SimpleTableViewWrapper teeLabel = new SimpleTableViewWrapper(activity, tableView);
			teeLabel.addLabel(teeType.getName(), teeType.getColor());
			teeLabel.setTextSize(8);
			// Tee names containing "GOLDEN" get a smaller text size than the default 8.
			if(teeType.getName().contains("GOLDEN")) {
				teeLabel.setTextSize(6);
			}
			teeLabel.setDrawSimple(false);
			teeContainer.addView(teeLabel);
		}
	}
	public void enablePenaltyUp() {
		penaltyUpButton.setClickable(true);
	}

	/**
	 * Sets the name shown on the card: the friend's name in share mode when one was given,
	 * otherwise the stored player's name; the loaded player is kept for the share image.
	 */
	@Override
	public void hideEmpty() {

		if(mode == modeShare && friendName != null){
			nameText.setText(friendName);
		} else{
			Player player = PlayerStore.load(activity);
			this.player = player;
			if(player != null){
				if(player.Name != null){
					nameText.setText(player.Name);
				}
			}
		}

	}
	public void disablePenaltyUp() {
		penaltyUpButton.setClickable(false);
	}
	/**
	 * saveMatch calls this callback, so it must be set before a save.
	 */
	@Override
	public void setCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}
	public void enablePuttDown() {
		CommonUtils.logDebug("test- setPutsDiscreaseClickable");
		puttDownButton.setClickable(true);
	}
	/**
	 * The null check covers calls made before refreshTable created the dialog.
	 */
	@Override
	public void hideLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	public void disablePuttDown() {
		puttDownButton.setClickable(false);
	}
	public void enablePuttUp() {
		puttUpButton.setClickable(true);
	}
	public void disablePuttUp() {
		puttUpButton.setClickable(false);
	}
	public void enableStrokeDown() {
		strokeDownButton.setClickable(true);
	}
	public void disableStrokeDown() {
		strokeDownButton.setClickable(false);
	}
	public void enableStrokeUp() {
		strokeUpButton.setClickable(true);
	}
	/**
	 * true shows the save label with save and share icons and an empty right text; false shows
	 * done and cancel with no icons, as used while edits are pending.
	 */
	public final void updateActionButtons(boolean saveState) {
		if (saveState) {
			leftActionText.setText(R.string.save_match);
			rightActionText.setText("");
			leftActionText
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.actionbar_titlebar_save_selector, 0,
							0, 0);
			rightActionText
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.actionbar_titlebar_share_selector, 0);
		} else {
			leftActionText.setText(R.string.done_txt);
			rightActionText.setText(R.string.cancel_txt);
			leftActionText.setCompoundDrawables(null, null, null, null);
			rightActionText.setCompoundDrawables(null, null, null, null);
		}
	}
}
