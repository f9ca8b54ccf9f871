/*
 * Runs the first screen of team creation, where the user sets a logo, a name, a founding date, a
 * course and a description. Submit requires name, date and course, and hands everything to
 * TeamCreateSetIdentity. A later result carrying isCreateOk is passed back to the caller with
 * result code 654. The logo comes from the camera or the gallery, goes through cropping, and is
 * kept both as a bitmap and as an encoded thumbnail string. The date is picked on three wheels
 * limited to today and the ten years before it. Three sets of index fields (first*, initial* and
 * selected*) track today, the last confirmed date and the date on the wheels, and all the picker
 * callbacks share them.
 */
package com.caldelio.Smarthelper.team.createTeam;

import popup.IconPopupWindow;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ImageUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.CropUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.wheel.adapter.ListWheelAdapter;

import app.wheel.listener.WheelScrollListener;

import app.popup.PickerPopupWindow;

import codec.base.ByteUtils;

/**
 * mPlayer is inherited from BaseA. Its Id and Name go to the identity screen, and its course
 * fields pre-fill the course row.
 */
public class TeamCreateTeamA extends BaseA {
	public EditText contentEdit;
	public EditText nameEdit;
	public RelativeLayout dateLayout;
	public RelativeLayout nameLayout;
	public RelativeLayout logoLayout;
	public RelativeLayout courseLayout;
	public ImageView logoImage;
	public TextView dateText;
	public TextView courseText;
	public LinearLayout rootLayout;
	public TextView submitButton;
	public View logoPopupView;
	public TeamMyTeamBean createdTeam;
	public View.OnClickListener cameraListener;
	/**
	 * The camera writes its full-size capture to this file. The file is deleted once a crop result
	 * arrives.
	 */
	public File photoFile;
	public View.OnClickListener galleryListener;
	public View.OnClickListener cancelListener;
	/**
	 * initClickListeners fills this in the order camera, gallery, cancel, and onStart hands it to
	 * IconPopupWindow.
	 */
	public ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();
	/**
	 * Holds the encoded square thumbnail of the cropped logo. While it is null or empty, submit
	 * sends the default logo drawable instead.
	 */
	public String photoPath;
	public PickerPopupWindow datePopup;
	public View dateCancelButton;
	public View dateResetButton;
	public View dateConfirmButton;
	public LinearLayout wheelContainer;
	public WheelViewSP yearWheel;
	public WheelViewSP monthWheel;
	public WheelViewSP dayWheel;
	public TextView yearLabel;
	public TextView dayLabel;
	public TextView monthLabel;

	/**
	 * Today's date, read once in initData. It is the latest date the picker allows.
	 */
	public int baseYear;
	public int baseMonth;
	public int baseDay;
	/**
	 * The date currently on the wheels. After a confirm, or after a dismiss without one, these
	 * equal the confirmed date.
	 */
	public int selectedYear;
	public int selectedMonth;
	public int selectedDay;

	/**
	 * Indices of today in the year, month and day lists. The -1 sentinel lets findSelectedIndices
	 * set them only on the first opening. restoreDate snaps the wheels back to them.
	 */
	public int firstYearIndex = -1;
	public int firstMonthIndex = -1;
	public int firstDayIndex = -1;

	public List<String> years;
	public List<String> months;
	public List<String> days;

	/**
	 * Wheel positions, updated when a scroll finishes and by cancel, reset and confirm.
	 */
	public int selectedYearIndex;
	public int selectedMonthIndex;
	public int selectedDayIndex;

	/**
	 * Indices of the last confirmed date, which start as today's on the first opening. Cancel,
	 * reset and a plain dismiss roll the wheels back to these.
	 */
	public int initialYearIndex = -1;
	public int initialMonthIndex = -1;
	public int initialDayIndex = -1;

	public WheelScrollListener wheelListener;
	public View.OnClickListener dateClickListener;
	public Bitmap logoBitmap;
	public Dialog exitDialog;
	public View datePopupView;
	public String courseId;
	public String courseName;
	public View dateMask;
	public IconPopupWindow logoPopup;

	/**
	 * Length budget for the team name, in the units isLastAdpter charges. setEditextStr resets it
	 * before every recount.
	 */
	public int remainingChars = 28;
	public final int wheelTextColor = R.color.color_wheel_text;
	public final int[] wheelColors = new int[] { 0x20eeeeee, 0x60eeeeee, 0x88eeeeee };
	public final int wheelDividerColor = R.color.color_wheel_divider;

	/**
	 * Set only by the confirm button. The dismiss listener reads it to decide whether to roll the
	 * picker back.
	 */
	public boolean dateConfirmed = false;

//	当有数据时，点击后弹出Diaog;没有数据，点击finish
	@Override
	public void onClick(View v) {
//		隐藏软键盘
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
		
		switch (v.getId()) {
		case R.id.button_back:
			// The course row is pre-filled in initView when the player has a course, so for such a
			// player this test fails and the dialog shows even on an untouched form.
			if ((this.logoImage.getDrawable() == null) && ("".equals(this.nameEdit.getText().toString()))
					&& ("".equals(this.dateText.getText()) && ("".equals(this.courseText.getText()))
							&& ("".equals(this.contentEdit.getText().toString())))) {
				finish();
			} else {
				this.exitDialog.show();
				break;
			}
			break;
		case R.id.relativeLayout_logo:
			popUpWindow();
			break;
		case R.id.relativeLayout_date:
			showDatePicker();
			break;
		case R.id.relativeLayout_course:
			// Request 2001 opens the course list, and the current courseId is passed only when it
			// is non-empty. The reply is matched in onActivityResult by resultCode 2002, not by
			// this request code.
			Intent i = new Intent(this, TeamCreateCourseList.class);
			if ((courseId != null) && (!courseId.equals(""))) {
				i.putExtra("resultCourseId", courseId);
			}
			startActivityForResult(i, 2001);
			break;
		case R.id.button_submit:
			// Each empty required field gets its own red border, so one tap marks every missing
			// field. The borders go back to normal through the name watcher, the date confirm and
			// onResume for the course.
			if ("".equals(this.nameEdit.getText().toString())) {
				this.nameLayout.setBackgroundResource(R.drawable.team_shapes_stroke_red);
			}
			if ("".equals(this.dateText.getText())) {
				this.dateLayout.setBackgroundResource(R.drawable.team_shapes_stroke_red);
			}
			if ("".equals(this.courseText.getText())) {
				this.courseLayout.setBackgroundResource(R.drawable.team_shapes_stroke_red);
			}
			if ((!"".equals(nameEdit.getText().toString())) && (!"".equals(dateText.getText().toString()))
					&& (!"".equals(courseText.getText().toString()))) {
				Intent identityIntent = new Intent(this, TeamCreateSetIdentity.class);
				// A non-empty photoPath means savePhoto ran, so logoBitmap holds the cropped logo
				// and is sent as PNG bytes. Otherwise the default drawable is encoded as JPEG,
				// sent with an empty userPhotoTemp, and recycled after compressing.
				if ((this.photoPath != null) && (!"".equals(this.photoPath))) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					this.logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					identityIntent.putExtra("Logo", baos.toByteArray());
					identityIntent.putExtra("userPhotoTemp", this.photoPath);
				} else {
					Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.team_avatar_logo);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmapLogo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					identityIntent.putExtra("Logo", baos.toByteArray());
					identityIntent.putExtra("userPhotoTemp", "");
					bitmapLogo.recycle();
				}
				identityIntent.putExtra("teamName", this.nameEdit.getText().toString());
				identityIntent.putExtra("CreateDate", this.dateText.getText().toString());
				// These are the confirmed values, because a dismiss without confirm rolls the
				// selected fields back.
				identityIntent.putExtra("currentYear", this.selectedYear);
				identityIntent.putExtra("currentMonth", this.selectedMonth);
				identityIntent.putExtra("currentDate", this.selectedDay);
				identityIntent.putExtra("OwnerCourseName", this.courseName);
				identityIntent.putExtra("OwnerCourseId", this.courseId);
				identityIntent.putExtra("teamCoutent", this.contentEdit.getText().toString());
				identityIntent.putExtra("PlayerId", this.mPlayer.Id);
				identityIntent.putExtra("playerName", this.mPlayer.Name);
				// The reply is matched in onActivityResult by resultCode 1002, whatever request
				// code it carries.
				startActivityForResult(identityIntent, 1001);
			}
			break;
		// The two buttons come from the exit dialog. The first closes the dialog and keeps the
		// form, and the second discards the form and closes the screen.
		case R.id.relativeView_cancleUpdate:
			dismissExitDialog();

			break;
		case R.id.relativeView_undoUpdate:
			finish();
			break;
		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Target for the camera capture, in the root of external storage.
		this.photoFile = new File(Environment.getExternalStorageDirectory(), "stmart_help.jpg");
		setContentView(R.layout.activity_team_create_team_a);
		// The flag is static, so it is cleared here to stop a name conflict from an earlier visit
		// turning the name row red in onResume.
		TeamCreateSetIdentity.teamNameConflict = false;
		title(R.string.text_create_team);
		initView();
		// initData must run before initDatePopup, because initDatePopup registers wheelListener
		// and dateClickListener, which initData creates.
		initData();
		initDatePopup();
		initClickListeners();
	}

	/**
	 * Shrinks the font for longer course names. A length of 21–25 gives 12, 17–20 gives 13 and
	 * 14–16 gives 14. Anything else, including lengths over 25, gives 16, so an 18-character name
	 * shows at 13.
	 */
	public int getTextSize(String param) {
		switch (param.length()) {
		case 25:
		case 24:
		case 23:
		case 22:
		case 21:
			return 12;
		case 20:
		case 19:
		case 18:
		case 17:
			return 13;
		case 16:
		case 15:
		case 14:
			return 14;
		}
		return 16;
	}

	public void dismissExitDialog() {
		if ((this.exitDialog != null) && (this.exitDialog.isShowing())) {
			this.exitDialog.dismiss();
		}
	}

	/**
	 * Accepts one character if it is a digit, an ASCII letter or in the range 一 to 龥, and returns
	 * it as a string. Anything else shows a toast saying the name cannot contain symbols and
	 * returns null, so a paste with three symbols toasts three times. For a one-character string,
	 * "[0-9]*" matches exactly a digit.
	 */
	public final String setEditTextContent(char text) {
		String charString = String.valueOf(text);
		Pattern p1 = Pattern.compile("[0-9]*");
		Matcher m1= p1.matcher(charString);
		Pattern p2 = Pattern.compile("[a-zA-Z]");
		Matcher m2 = p2.matcher(charString);
		Pattern p3 = Pattern.compile("[一-龥]");
		Matcher m3 = p3.matcher(charString);
		if (m1.matches()) {
			return charString;
		}
		if (m2.matches()) {
			return charString;
		}
		if (m3.matches()) {
			return charString;
		}
		ToastUtils.showToastText(this, "球队名称不能包含符号");
		return null;
	}

	/**
	 * Refills the day list in place with "1" up to the month's length, so a 30-day month gives "1"
	 * to "30". dayWheel is still null when initData calls this through fillDateLists, hence the
	 * check. autoScroll pulls the day wheel back into range after the month got shorter.
	 */
	public final void updateDays(int year, int month, boolean autoScroll) {
		int dayCount = CommonUtils.getDaysInMonth(year, month);
		this.days.clear();
		for (int i = 1; i < dayCount + 1; i++) {
			this.days.add(String.valueOf(i));
		}
		if (this.dayWheel != null) {
			this.dayWheel.setAdapter(new ListWheelAdapter(this.days));
		}
		if (autoScroll) {
			scrollDayToSelected();
		}
	}

	/**
	 * The camera asks the capture activity to write into photoFile and uses request 0. The gallery
	 * asks for any openable image through a chooser and uses request 1. Both results lead into the
	 * crop step in onActivityResult.
	 */
	public final void initClickListeners() {
		this.cameraListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamCreateTeamA.this.logoPopup.dismiss();

				Uri uri = Uri.fromFile(TeamCreateTeamA.this.photoFile);
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra("output", uri);
				TeamCreateTeamA.this.startActivityForResult(cameraIntent, 0);
			}
		};
		this.galleryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
				localIntent.addCategory("android.intent.category.OPENABLE");
				localIntent.setType("image/*");
				TeamCreateTeamA.this.startActivityForResult(Intent.createChooser(localIntent, "选择图片"),
						1);
				TeamCreateTeamA.this.logoPopup.dismiss();
			}
		};
		this.cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamCreateTeamA.this.logoPopup.dismiss();
			}
		};

		this.clickListeners.add(this.cameraListener);
		this.clickListeners.add(this.galleryListener);
		this.clickListeners.add(this.cancelListener);
	}

	/**
	 * The month list holds 1 to 12, so the month field is shifted by one to match it.
	 */
	public final void initData() {
		this.baseYear = CommonUtils.getCalendarField(1);
		this.baseMonth = (CommonUtils.getCalendarField(2) + 1);
		this.baseDay = CommonUtils.getCalendarField(5);
		this.selectedYear = this.baseYear;
		this.selectedMonth = this.baseMonth;
		this.selectedDay = this.baseDay;

		this.years = new ArrayList();
		this.months = new ArrayList();
		this.days = new ArrayList();

		// Reacts when scrolling finishes, reading the wheel's current item. A date later than today
		// snaps back to today. Year and month changes rebuild the day list for the new month
		// length.
		this.wheelListener = new WheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelViewSP wheel) {
			}

			@Override
			public void onScrollingFinished(WheelViewSP wheel) {
				// Only the current year can pass today, because the year list ends at baseYear.
				// For example, with today in month 5, scrolling the month to 7 in the current year
				// calls restoreDate. Any other change rebuilds the day list and scrolls the day
				// wheel back into range.
				switch (wheel.getId()) {
				case R.id.wheel_year:
					TeamCreateTeamA.this.selectedYearIndex = wheel.getCurrentItem();
					TeamCreateTeamA.this.selectedYear = Integer.parseInt(TeamCreateTeamA.this.years
							.get(wheel.getCurrentItem()));

					if (TeamCreateTeamA.this.isDateAfterBase()) {
						TeamCreateTeamA.this.restoreDate();
					} else {
						TeamCreateTeamA.this.updateDays(TeamCreateTeamA.this.selectedYear,
								TeamCreateTeamA.this.selectedMonth, true);
					}
					break;
				case R.id.wheel_month:
					TeamCreateTeamA.this.selectedMonthIndex = wheel.getCurrentItem();
					TeamCreateTeamA.this.selectedMonth = Integer.parseInt(TeamCreateTeamA.this.months
							.get(wheel.getCurrentItem()));

					if (TeamCreateTeamA.this.isDateAfterBase()) {
						TeamCreateTeamA.this.restoreDate();
					} else {
						TeamCreateTeamA.this.updateDays(TeamCreateTeamA.this.selectedYear,
								TeamCreateTeamA.this.selectedMonth, true);
					}
					break;
				// The day list already fits the month, so only the upper bound needs checking
				// here.
				case R.id.wheel_day:
					TeamCreateTeamA.this.selectedDayIndex = wheel.getCurrentItem();
					TeamCreateTeamA.this.selectedDay = Integer.parseInt(TeamCreateTeamA.this.days
							.get(wheel.getCurrentItem()));

					if (TeamCreateTeamA.this.isDateAfterBase()) {
						TeamCreateTeamA.this.restoreDate();
					}
					break;
				}
			}
		};
		this.dateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped.
				if (CommonUtils.isQuickClick()) {
					return;
				}
				switch (v.getId()) {
				case R.id.bt_exclude:
					// Plain dismiss. dateConfirmed is still false, so the dismiss listener rolls
					// the indices and the date values back to the confirmed ones.
					TeamCreateTeamA.this.datePopup.dismiss();
					break;
				case R.id.bt_take_camera:
					// dateConfirmed is set before dismiss, so the dismiss listener skips its
					// rollback.
					TeamCreateTeamA.this.dateConfirmed = true;
					TeamCreateTeamA.this.datePopup.dismiss();

					// The confirmed indices become the new rollback point. The values are then
					// read back from the lists and shown in the form year年month月day日.
					TeamCreateTeamA.this.initialYearIndex = TeamCreateTeamA.this.selectedYearIndex;
					TeamCreateTeamA.this.initialMonthIndex = TeamCreateTeamA.this.selectedMonthIndex;
					TeamCreateTeamA.this.initialDayIndex = TeamCreateTeamA.this.selectedDayIndex;
					TeamCreateTeamA.this.selectedYear = Integer.parseInt(TeamCreateTeamA.this.years
							.get(TeamCreateTeamA.this.initialYearIndex));

					TeamCreateTeamA.this.selectedMonth = Integer.parseInt(TeamCreateTeamA.this.months
							.get(TeamCreateTeamA.this.initialMonthIndex));
					TeamCreateTeamA.this.selectedDay = Integer.parseInt(TeamCreateTeamA.this.days
							.get(TeamCreateTeamA.this.initialDayIndex));
					TeamCreateTeamA.this.dateText.setText(TeamCreateTeamA.this.selectedYear + "年"
							+ TeamCreateTeamA.this.selectedMonth + "月" + TeamCreateTeamA.this.selectedDay + "日");

					// The text was just set to a non-empty string, so this test passes and any red
					// border from a failed submit is cleared.
					if (!"".equals(TeamCreateTeamA.this.dateText.getText())) {
						TeamCreateTeamA.this.dateLayout.setBackgroundResource(R.drawable.team_shapes_stroke_fff);
					}

					break;
				// Reset returns the indices and values to the last confirmed date. The dismiss
				// listener has already done the same rollback, and it also rebuilt the day list
				// for the confirmed month.
				case R.id.bt_local:
					TeamCreateTeamA.this.datePopup.dismiss();
					TeamCreateTeamA.this.selectedYearIndex = TeamCreateTeamA.this.initialYearIndex;
					TeamCreateTeamA.this.selectedMonthIndex = TeamCreateTeamA.this.initialMonthIndex;
					TeamCreateTeamA.this.selectedDayIndex = TeamCreateTeamA.this.initialDayIndex;

					TeamCreateTeamA.this.selectedYear = Integer.parseInt(TeamCreateTeamA.this.years
							.get(TeamCreateTeamA.this.initialYearIndex));

					TeamCreateTeamA.this.selectedMonth = Integer.parseInt(TeamCreateTeamA.this.months
							.get(TeamCreateTeamA.this.initialMonthIndex));
					TeamCreateTeamA.this.selectedDay = Integer.parseInt(TeamCreateTeamA.this.days
							.get(TeamCreateTeamA.this.initialDayIndex));
				}
			}
		};
		// Builds the year, month and day lists for today's month. No wheel exists yet at this
		// point.
		fillDateLists(this.baseYear, this.baseMonth);
	}

	/**
	 * Called from onStart, so a new logo popup is built on every start, using the listeners filled
	 * in onCreate.
	 */
	public final void initPopUpWindow() {
		this.logoPopup = new IconPopupWindow(this, this.clickListeners);
	}

	public final void initView() {
		this.rootLayout = ((LinearLayout) findViewById(R.id.linearLayout_createAll));

		this.logoLayout = (RelativeLayout) findViewById(R.id.relativeLayout_logo);
		this.logoImage = ((ImageView) findViewById(R.id.notice_img));
		this.nameLayout = (RelativeLayout) findViewById(R.id.relativeLayout_name);
		this.nameEdit = ((EditText) findViewById(R.id.team_name));
		this.nameEdit.requestFocus();

		this.dateLayout = (RelativeLayout) findViewById(R.id.relativeLayout_date);
		this.dateText = ((TextView) findViewById(R.id.team_date));
		this.courseLayout = (RelativeLayout) findViewById(R.id.relativeLayout_course);
		this.courseText = ((TextView) findViewById(R.id.team_course));
		this.contentEdit = ((EditText) findViewById(R.id.team_declare));
		// Of the two focus requests, this later one is the one that holds, so the description
		// field starts focused.
		this.contentEdit.requestFocus();
		this.submitButton = ((TextView) findViewById(R.id.button_submit));
		this.logoPopupView = findViewById(R.id.relativeLayout_popupWindow);
		this.logoPopupView.setVisibility(View.GONE);
		this.dateMask = findViewById(R.id.rl_mask);
		// The player's own course pre-fills the course row and its font size.
		if ((this.mPlayer.CourseName != null) && (!"".equals(this.mPlayer.CourseName))) {
			this.courseId = this.mPlayer.CourseId;
			this.courseName = this.mPlayer.CourseName;
			this.courseText.setText(this.courseName);
			this.courseText.setTextSize(getTextSize(this.mPlayer.CourseName));
		}
		View dialogLayout = getLayoutInflater().inflate(R.layout.item_team_create_team_a, null);
		// The dialog's two buttons are routed to onClick by their ids below.
		this.exitDialog = DialogFactory.createDialog(this, dialogLayout, 17, 0.8D, 0.0D);
		RelativeLayout noUpdateCourseButton = (RelativeLayout) dialogLayout
				.findViewById(R.id.relativeView_cancleUpdate);
		RelativeLayout updateCourseButton = (RelativeLayout) dialogLayout.findViewById(R.id.relativeView_undoUpdate);

		showFirstCreateTip();
		// Filters the name on every change. Characters rejected by setEditTextContent are removed,
		// and then setEditextStr applies the 28-unit budget. The setText calls here and in
		// setEditextStr re-enter this watcher. A nested call stops once the new text equals the
		// text it replaced.
		this.nameEdit.addTextChangedListener(new TextWatcher() {
			String beforeText = "";

			@Override
			public void afterTextChanged(Editable s) {
				String afterText = s.toString();
				if (!afterText.equals(this.beforeText)) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < afterText.length(); i++) {
						if (TeamCreateTeamA.this.setEditTextContent(afterText.charAt(i)) != null) {
							buffer.append(afterText.charAt(i));
						}
					}
					this.beforeText = buffer.toString();
					TeamCreateTeamA.this.nameEdit.setText(this.beforeText);

					TeamCreateTeamA.this.setEditextStr(TeamCreateTeamA.this.nameEdit);

					if (!"".equals(TeamCreateTeamA.this.nameEdit.getText().toString())) {
						TeamCreateTeamA.this.nameLayout.setBackgroundResource(R.drawable.team_shapes_stroke_fff);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				this.beforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The cursor is forced to the end after each change, so an edit in the middle of
				// the name moves the cursor to the end.
				TeamCreateTeamA.this.nameEdit.setSelection(s.length());
			}
		});
		this.logoLayout.setOnClickListener(this);
		this.dateLayout.setOnClickListener(this);
		this.courseLayout.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
		noUpdateCourseButton.setOnClickListener(this);
		updateCourseButton.setOnClickListener(this);
	}

	// Name length budget: digits and letters cost 1, Chinese characters cost 2
	public final String isLastAdpter(char text) {
		String charString = String.valueOf(text);
		// The budget is checked before the cost is taken. A Chinese character with 1 unit left is
		// dropped.
		if (this.remainingChars <= 0) {
			return null;
		}
		// Symbols match none of the patterns and are dropped without cost. A full budget fits 28
		// letters or digits, or 14 Chinese characters, or 13 Chinese characters plus 2 letters.
		boolean b1 = Pattern.compile("[0-9]*").matcher(charString).matches();
		boolean b2 = Pattern.compile("[a-zA-Z]").matcher(charString).matches();
		boolean b3 = Pattern.compile("[一-龥]").matcher(charString).matches();
		if (b1) {
			this.remainingChars -= 1;
			return charString;
		}
		if (b2) {
			this.remainingChars -= 1;
			return charString;
		}
		if (b3 && this.remainingChars >= 2) {
			this.remainingChars -= 2;
			return charString;
		}
		return null;
	}

	/**
	 * The cancel, reset and confirm buttons of the picker layout are bt_exclude, bt_local and
	 * bt_take_camera, which dateClickListener tells apart by id.
	 */
	public final void initDatePopup() {
		this.datePopupView = LayoutInflater.from(this).inflate(R.layout.item_team_record_player_a, null);
		RelativeLayout titleView = (RelativeLayout) this.datePopupView.findViewById(R.id.title_view);
		titleView.setBackgroundColor(Color.parseColor("#529AE9"));
		this.dateCancelButton = this.datePopupView.findViewById(R.id.bt_exclude);

		this.dateResetButton = this.datePopupView.findViewById(R.id.bt_local);
		this.dateConfirmButton = this.datePopupView.findViewById(R.id.bt_take_camera);

		this.yearWheel = ((WheelViewSP) this.datePopupView.findViewById(R.id.wheel_year));
		this.monthWheel = ((WheelViewSP) this.datePopupView.findViewById(R.id.wheel_month));
		this.dayWheel = ((WheelViewSP) this.datePopupView.findViewById(R.id.wheel_day));
		this.yearLabel = ((TextView) this.datePopupView.findViewById(R.id.tv_year));
		this.dayLabel = ((TextView) this.datePopupView.findViewById(R.id.text_view));
		this.monthLabel = ((TextView) this.datePopupView.findViewById(R.id.tv_month));
		this.wheelContainer = ((LinearLayout) this.datePopupView.findViewById(R.id.ll_wheel));

		// One listener serves all three wheels and tells them apart by id.
		this.yearWheel.addScrollingListener(this.wheelListener);
		this.monthWheel.addScrollingListener(this.wheelListener);
		this.dayWheel.addScrollingListener(this.wheelListener);

		this.yearWheel.setColors(this.wheelTextColor, this.wheelColors, this.wheelDividerColor);

		this.monthWheel.setColors(this.wheelTextColor, this.wheelColors, this.wheelDividerColor);

		this.dayWheel.setColors(this.wheelTextColor, this.wheelColors, this.wheelDividerColor);

		this.datePopup = new PickerPopupWindow(this.datePopupView, this.dateClickListener, new View[] {
				this.dateResetButton, this.dateConfirmButton, this.dateCancelButton, titleView });
	}

	/**
	 * Only the current year is compared, because no later year is in the list. With today on day
	 * 10 of month 5, month 6 returns true, month 5 day 11 returns true, and month 4 day 30 returns
	 * false.
	 */
	public final boolean isDateAfterBase() {
		if (this.selectedYear == this.baseYear) {
			if (this.selectedMonth > this.baseMonth) {
				return true;
			}
			if ((this.selectedMonth >= this.baseMonth) && (this.selectedDay > this.baseDay)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Steps the index down until it fits the rebuilt list, then scrolls to it. Index 30 (day 31)
	 * in a 28-day month becomes 27 after three steps. selectedDay itself is not changed here.
	 */
	public final void scrollDayToSelected() {
		if (this.days.size() - 1 >= this.selectedDayIndex) {
			this.dayWheel.scrollToItem(this.selectedDayIndex, true);
		} else {
			this.selectedDayIndex -= 1;
			scrollDayToSelected();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chain is: camera (0) or gallery (1) goes to crop (2), and
		// crop goes to decode and savePhoto.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The camera result carries no data. The capture is read from photoFile, which the
				// capture intent named as its output.
				Intent localIntent1 = CropUtils.createCropIntent(this, Uri.fromFile(this.photoFile));
				if (localIntent1 == null) {
					ToastUtils.showToastResId(this, R.string.toast_cannot_crop_image);
				} else {
					startActivityForResult(localIntent1, 2);
				}
				break;
			case 1:
				if (data != null) {
					try {
						Intent intent = CropUtils.createCropIntent(this, data.getData());
						if (intent == null) {
							ToastUtils.showToastResId(this, R.string.toast_cannot_crop_image);
						} else {
							startActivityForResult(intent, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(CropUtils.lastCropOutput);
					this.logoBitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// The camera file is deleted after every crop, including crops that started
					// from the gallery.
					this.photoFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If decoding yields no bitmap, savePhoto is skipped and the previous logo and
				// photoPath stay.
				if (this.logoBitmap != null) {
					savePhoto();
				}
				break;
			}
		}
		// If isCreateOk is false, the returned team is kept but the screen stays open.
		if ((resultCode == 1002) && (data != null)) {
			TeamMyTeamBean myInfo = (TeamMyTeamBean) data.getSerializableExtra("teamMyTeamBean");
			this.createdTeam = myInfo;
			if (data.getBooleanExtra("isCreateOk", false)) {
				Intent intent = new Intent();
				intent.putExtra("teamMyTeamBean", this.createdTeam);
				setResult(654, intent);
				finish();
			}
		}
		// The course list reply replaces both the id and the name, and resizes the text to the
		// name's length.
		if ((resultCode == 2002) && (data != null)) {
			this.courseId = data.getStringExtra("courseId");
			this.courseName = data.getStringExtra("courseName");
			this.courseText.setText(this.courseName);
			this.courseText.setTextSize(getTextSize(this.courseName));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This clears the red course border after returning from the course list with a choice. A
		// name conflict flagged by the identity screen turns the name row red.
		if (!"".equals(this.courseText.getText())) {
			this.courseLayout.setBackgroundResource(R.drawable.team_shapes_stroke_fff);
		}
		if (TeamCreateSetIdentity.teamNameConflict) {
			this.nameLayout.setBackgroundResource(R.drawable.team_shapes_stroke_red);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initPopUpWindow();
	}

	/**
	 * Moves the values and wheels to today. The first* indices are set on the picker's first
	 * opening, and that opening comes before any scroll can call this. The day list is not rebuilt
	 * here.
	 */
	public final void restoreDate() {
		this.selectedYear = this.baseYear;
		this.selectedMonth = this.baseMonth;
		this.selectedDay = this.baseDay;

		this.selectedYearIndex = this.firstYearIndex;
		this.selectedMonthIndex = this.firstMonthIndex;
		this.selectedDayIndex = this.firstDayIndex;

		this.yearWheel.scrollToItem(this.selectedYearIndex, true);
		this.monthWheel.scrollToItem(this.selectedMonthIndex, true);
		this.dayWheel.scrollToItem(this.selectedDayIndex, true);
	}

	/**
	 * The in-layout logo panel slides in while the popup is shown and slides out when it is
	 * dismissed, whichever button caused the dismiss.
	 */
	public final void popUpWindow() {
		this.logoPopupView.setVisibility(View.VISIBLE);
		Animation popupAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		this.logoPopupView.setAnimation(popupAnimation);
		this.logoPopup.showAtLocation(this.rootLayout, 81, 0, 0);
		this.logoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				TeamCreateTeamA.this.logoPopupView.setVisibility(View.GONE);

				Animation popupAnimation = AnimationUtils.loadAnimation(TeamCreateTeamA.this,
						R.anim.push_bottom_out);
				TeamCreateTeamA.this.logoPopupView.setAnimation(popupAnimation);
			}
		});
	}

	/**
	 * Fresh adapters are built on every opening, and each wheel starts at its selected index.
	 */
	public final void setupWheelAdapters() {
		this.wheelContainer.setVisibility(View.VISIBLE);
		this.yearLabel.setText("年");
		this.dayLabel.setText("日期");
		this.monthLabel.setText("月");
		this.yearWheel.setAdapter(new ListWheelAdapter(this.years));
		this.monthWheel.setAdapter(new ListWheelAdapter(this.months));
		this.dayWheel.setAdapter(new ListWheelAdapter(this.days));
		this.yearWheel.setCurrentItem(this.selectedYearIndex);
		this.monthWheel.setCurrentItem(this.selectedMonthIndex);
		this.dayWheel.setCurrentItem(this.selectedDayIndex);
	}

	/**
	 * The years run from ten before the given year up to that year, which is 11 entries, so the
	 * current year is at index 10.
	 */
	public final void fillDateLists(int year, int month) {
		this.years.clear();
		this.months.clear();
		this.days.clear();

		int startYear = year - 10;
		for (int i = startYear; i < year + 1; i++) {
			this.years.add(String.valueOf(i));
		}
		for (int i = 1; i < 13; i++) {
			this.months.add(String.valueOf(i));
		}
		updateDays(year, month, false);
	}

	/**
	 * Recounts the trimmed name from a full budget of 28, keeping characters only while the budget
	 * allows. The final setText re-enters the name watcher.
	 */
	public final void setEditextStr(EditText et) {
		String text = et.getText().toString().trim();
		int len = text.length();
		this.remainingChars = 28;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (isLastAdpter(text.charAt(i)) != null) {
				buffer.append(text.charAt(i));
			}
		}
		et.setText(buffer.toString());
	}

	/**
	 * The logo is cut to a square thumbnail, compressed to JPEG and encoded into photoPath, which
	 * submit passes on. The full cropped bitmap is what the form shows.
	 */
	public final void savePhoto() {
		this.photoPath = new String(ByteUtils.encode(ImageUtils.compressToJpeg(ImageUtils.cropToSquareThumbnail(this.logoBitmap))));
		this.logoImage.setImageBitmap(this.logoBitmap);
	}

	/**
	 * Finds the list positions of the selected values. The -1 sentinels let first* and initial*
	 * take today's positions on the first call only. On later calls the selected values are the
	 * confirmed ones, because of the rollback on dismiss.
	 */
	public final void findSelectedIndices() {
		for (int i = 0; i < this.years.size(); i++) {
			if (this.years.get(i).equals(String.valueOf(this.selectedYear))) {
				if (this.firstYearIndex == -1) {
					this.firstYearIndex = i;
				}
				this.selectedYearIndex = i;
				if (this.initialYearIndex == -1) {
					this.initialYearIndex = i;
				}
			}
		}
		for (int i = 0; i < this.months.size(); i++) {
			if (this.months.get(i).equals(String.valueOf(this.selectedMonth))) {
				if (this.firstMonthIndex == -1) {
					this.firstMonthIndex = i;
				}
				this.selectedMonthIndex = i;
				if (this.initialMonthIndex == -1) {
					this.initialMonthIndex = i;
				}
			}
		}
		for (int i = 0; i < this.days.size(); i++) {
			if (this.days.get(i).equals(String.valueOf(this.selectedDay))) {
				if (this.firstDayIndex == -1) {
					this.firstDayIndex = i;
				}
				this.selectedDayIndex = i;
				if (this.initialDayIndex == -1) {
					this.initialDayIndex = i;
				}
			}
		}
	}

	/**
	 * Indices must be found before the adapters are built, because setupWheelAdapters positions
	 * the wheels from them.
	 */
	public final void showDatePicker() {
		this.dateConfirmed = false;
		findSelectedIndices();
		setupWheelAdapters();
		showDatePopupWindow();
	}

	public final void showDatePopupWindow() {
		Animation popupAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		this.dateMask.startAnimation(popupAnimation);

		this.dateMask.setVisibility(View.VISIBLE);
		this.datePopup.showAtLocation(this.rootLayout, 113, 0, 0);
		// The listener is set on every opening and fires for every dismiss, confirmed or not.
		this.datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				TeamCreateTeamA.this.dateMask.setVisibility(View.GONE);
				Animation popupAnimation = AnimationUtils.loadAnimation(TeamCreateTeamA.this,
						R.anim.push_bottom_out);
				TeamCreateTeamA.this.dateMask.startAnimation(popupAnimation);
				// The indices, the year, month and day values and the day list of the confirmed
				// month are rolled back here, so submit and the next open use the confirmed date.
				// The confirm path is the one that rewrites dateText.
				if (!TeamCreateTeamA.this.dateConfirmed) {
					TeamCreateTeamA.this.selectedYearIndex = TeamCreateTeamA.this.initialYearIndex;
					TeamCreateTeamA.this.selectedMonthIndex = TeamCreateTeamA.this.initialMonthIndex;
					TeamCreateTeamA.this.selectedDayIndex = TeamCreateTeamA.this.initialDayIndex;
					TeamCreateTeamA.this.selectedYear = Integer.parseInt(TeamCreateTeamA.this.years
							.get(TeamCreateTeamA.this.initialYearIndex));
					TeamCreateTeamA.this.selectedMonth = Integer.parseInt(TeamCreateTeamA.this.months
							.get(TeamCreateTeamA.this.initialMonthIndex));
					TeamCreateTeamA.this.updateDays(TeamCreateTeamA.this.selectedYear,
							TeamCreateTeamA.this.selectedMonth, false);
					TeamCreateTeamA.this.selectedDay = Integer.parseInt(TeamCreateTeamA.this.days
							.get(TeamCreateTeamA.this.initialDayIndex));
				}
			}
		});
	}

	public final void showFirstCreateTip() {
		// The flag lives in the "login" preferences and is written before the tip starts, so the
		// tip appears only once.
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		if (!sp.getBoolean("FirstCreateTeam", false)) {
			sp.edit().putBoolean("FirstCreateTeam", true).commit();
			Intent intent = new Intent(this, TeamCreateTeamDialog.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key runs the same empty-form test as the back button and is always
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((this.logoImage.getDrawable() == null) && ("".equals(this.nameEdit.getText().toString()))
					&& ("".equals(this.dateText.getText()) && ("".equals(this.courseText.getText()))
							&& ("".equals(this.contentEdit.getText().toString())))) {
				finish();
			} else {
				this.exitDialog.show();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
