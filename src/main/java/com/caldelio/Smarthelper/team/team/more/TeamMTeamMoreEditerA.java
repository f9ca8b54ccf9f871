/*
 * Lets the user edit an existing team's logo, home course and description, starting from the
 * ResultTeamInfo passed in the "TEAMINFO" extra. A new logo comes from a bottom popup offering
 * camera, album or cancel; both sources go through a crop activity, and the cropped bitmap
 * replaces the shown icon. Changes are detected by re-encoding the shown icon and comparing it,
 * the course name and the trimmed description with the original values. A successful save updates
 * the team info and posts it as a TeamMTeamMoreDisEvent, while a newly chosen course arrives as a
 * TeamMMoreEditerEvent over EventBus.
 */
package com.caldelio.Smarthelper.team.team.more;

import popup.IconPopupWindow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateCourseList;
import com.caldelio.Smarthelper.team.team.ResultTeamInfo;
import com.caldelio.common.utils.ImageUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.CropUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;
import app.util.ImageCacheManager;
import codec.base.ByteUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import org.greenrobot.eventbus.EventBus;

/**
 * The activity is the click listener for its own views and for the quit dialog, so every tap is
 * dispatched through onClick by view id.
 */
public class TeamMTeamMoreEditerA extends BaseA {
	private ResultTeamInfo mTeamInfo;
	private RelativeLayout rl_team_editor_icon, rl_team_editer_courseName,
			ll_team_main_window;
	private ImageView iv_team_editer_icon;
	private TextView tv_team_editer_courseName, tv_create_team_next;
	private EditText et_team_editer_content;
	private IconPopupWindow popupWindow;
	/**
	 * Filled by initClickListeners with camera, album and cancel in that order, then handed to
	 * IconPopupWindow; it is filled in onCreate, before onStart builds the popup.
	 */
	private ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
	private OnClickListener cameraClickListener, albumClickListener,
			cancelClickListener;

	private View team_view_icon_setting;
	// 修改后的courseIdaddCourse_id
	private String courseId;
	// 修改后的courseNameaddCourse_name
	private String courseName;
	private Dialog mAlertdialog;
	private LoadingDialog mProgressDialog;

	/**
	 * Request codes for onActivityResult; camera and album results both lead on to a crop request
	 * sent with PHOTO_REQUEST_CUT.
	 */
	private static final int SELECT_CAMER = 0;
	private static final int SELECT_PICTURE = 1;
	private static final String PHOTO_FILE_NAME = "stmart_help.jpg";
	private static final int PHOTO_REQUEST_CUT = 2;
	private Bitmap bmp = null;
	/**
	 * Fixed file in the external storage root; the camera writes into it, the crop step reads its
	 * URI, and it is deleted once a crop result arrives.
	 */
	private File tempFile;
	// 存储修改前的头像
	private String userPhotoTempOld;
	// 存储修改后的头像
	private String userPhotoTemp;

	private ImageCacheManager loader;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_team_more_editer);
		title(R.string.title_team_editer);
		// getIntentData must run before initViews, because initViews reads mTeamInfo to fill the
		// icon, course name and description.
		getIntentData();
		initConfig();
		initViews();
		initClickListeners();
		// Registration lets onEventMainThread receive the course picked on TeamCreateCourseList;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		tempFile = new File(Environment.getExternalStorageDirectory(),
				PHOTO_FILE_NAME);
	}

	private void getIntentData() {
		mTeamInfo = (ResultTeamInfo) getIntent().getSerializableExtra(
				"TEAMINFO");
		// courseId and courseName start as the original values and change only through
		// onEventMainThread; the change check compares courseName against mTeamInfo, which keeps
		// the original.
		courseId = mTeamInfo.TeamOwnerCourseId;
		courseName = mTeamInfo.TeamOwnerCourseName;
	}

	private void initConfig() {
		loader = ImageCacheManager.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	}

	@SuppressLint("InflateParams")
	private void initViews() {
		rl_team_editor_icon = (RelativeLayout) findViewById(R.id.rl_team_editor_icon);
		iv_team_editer_icon = (ImageView) findViewById(R.id.iv_team_editer_icon);
		rl_team_editer_courseName = (RelativeLayout) findViewById(R.id.rl_team_editer_courseName);
		tv_team_editer_courseName = (TextView) findViewById(R.id.tv_team_editer_courseName);
		et_team_editer_content = (EditText) findViewById(R.id.et_team_editer_content);
		et_team_editer_content.requestFocus();
		ll_team_main_window = (RelativeLayout) findViewById(R.id.ll_team_main_window);
		tv_create_team_next = (TextView) findViewById(R.id.tv_create_team_next);
		team_view_icon_setting = findViewById(R.id.team_view_team_editer_icon_setting);
		rl_team_editor_icon.setOnClickListener(this);
		rl_team_editer_courseName.setOnClickListener(this);
		tv_create_team_next.setOnClickListener(this);
		/**
		 * 用loader设置icon
		 */
		setImageViewIcon(mTeamInfo.TeamLogo, iv_team_editer_icon);

		tv_team_editer_courseName.setText(mTeamInfo.TeamOwnerCourseName);
		et_team_editer_content.setText(mTeamInfo.TeamContent);

		// 点击返回键，弹出警示性文字
		LayoutInflater flater = getLayoutInflater();
		// The alert view serves as the quit prompt; its confirm and cancel areas come back to
		// onClick as rl_alert_commit and rl_alert_cancel.
		View viewDialog = flater.inflate(R.layout.alertdialog, null);
		mAlertdialog = DialogFactory.createDialog(this, viewDialog,
				Gravity.CENTER, 0.8, 0);
		RelativeLayout rl_alert_commit = (RelativeLayout) viewDialog
				.findViewById(R.id.rl_alert_commit);
		RelativeLayout rl_alert_cancel = (RelativeLayout) viewDialog
				.findViewById(R.id.rl_alert_cancel);
		TextView tv_alert_title = (TextView) viewDialog
				.findViewById(R.id.tv_alert_title);
		TextView tv_alert_commit = (TextView) viewDialog
				.findViewById(R.id.tv_alert_commit);
		TextView tv_alert_cancel = (TextView) viewDialog
				.findViewById(R.id.tv_alert_cancel);
		tv_alert_title.setText(R.string.team_edit_stop);
		tv_alert_commit.setText(R.string.text_edit_sure_out);
		tv_alert_cancel.setText(R.string.text_edit_is_surplus);
		rl_alert_commit.setOnClickListener(this);
		rl_alert_cancel.setOnClickListener(this);

	}

	private void initClickListeners() {
		cameraClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				Uri imageUri = Uri.fromFile(tempFile);
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// The photo is handled in the SELECT_CAMER case of onActivityResult.
				startActivityForResult(openCameraIntent, SELECT_CAMER);
			}
		};

		albumClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an openable image type lets a picker return a content
				// URI, which onActivityResult passes on to the crop step.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent,
						getResources().getString(R.string.action_select_file)),
						SELECT_PICTURE);
				popupWindow.dismiss();
			}
		};

		cancelClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		};
		listeners.add(cameraClickListener);
		listeners.add(albumClickListener);
		listeners.add(cancelClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new IconPopupWindow is built on every onStart, so returning from the camera or album
		// also replaces the popup instance.
		initPopUpWindow();
	}

	private void initPopUpWindow() {
		// 实例化选择头像的弹窗
		popupWindow = new IconPopupWindow(this, listeners);
	}

	/**
	 * 设置头像显示
	 */
	public void setImageViewIcon(String userPhoto, final ImageView user_icon) {
		// The baseline for change detection goes through the same square crop, JPEG compression
		// and encoding as onClick and showQuitDialog, so an untouched logo yields an equal string.
		// Until loading completes, userPhotoTempOld stays null, and any icon counts as changed.
		SimpleImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 裁剪成正方形图，压缩成字节[]后编码，记录修改前的头像
				super.onLoadingComplete(imageUri, view, loadedImage);
				userPhotoTempOld = new String(ByteUtils.encode(
						ImageUtils.compressToJpeg(ImageUtils
								.cropToSquareThumbnail(loadedImage))));
				user_icon.setImageBitmap(loadedImage);
			}
		};
		// The image address is the configured base URL followed by "icon" and the team's logo
		// value.
		loader.loadImage(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + userPhoto, animateFirstListener);

	}

	private void popUpWindow() {
		// 设置动画
		// 弹窗位置设置为屏幕下方
		team_view_icon_setting.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.icon_menu_style01);
		team_view_icon_setting.setAnimation(animation);
		popupWindow.showAtLocation(ll_team_main_window,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 弹窗消失时隐藏遮罩
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置动画
				team_view_icon_setting.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(
						TeamMTeamMoreEditerA.this,
						R.anim.icon_menu_style01_out);
				team_view_icon_setting.setAnimation(animation);
			}
		});
	}

	/**
	 * 按返回键时检查是否有修改
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is always consumed here; showQuitDialog decides whether to finish at once
		// or ask first.
		case KeyEvent.KEYCODE_BACK:
			showQuitDialog();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Drawable drawable;
		Bitmap bitmap;
		String imageString;
		switch (v.getId()) {
		case R.id.rl_team_editor_icon:
			popUpWindow();
			break;
		case R.id.rl_team_editer_courseName:
			// 跳转到选择球场界面
			startActivity(new Intent(this, TeamCreateCourseList.class));
			break;
		case R.id.tv_create_team_next:
			/**
			 * 提交修改
			 * 
			 */
			// 先判断是否有修改，再选择是否提交
			// 判断有无修改
			drawable = iv_team_editer_icon.getDrawable();
			// Without a drawable there is nothing to encode, so a toast is shown and nothing is
			// submitted.
			if (drawable == null) {// 非空检查
				ToastUtils.show(this,
						R.string.toast_create_team_icon_null);
				break;
			}
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			/**
			 * --球衣图片--
			 */
			// 压缩头像图片
			bitmap = ImageUtils.cropToSquareThumbnail(bitmap);
			byte[] bytes = ImageUtils.compressToJpeg(bitmap);
			imageString = new String(ByteUtils.encode(bytes));

			// Submits when the logo, the course name or the trimmed description differs from the
			// original. For example, if the original text is "abc" and the user changes it to "abc
			// ", the trimmed value equals the original, so with the other fields unchanged the
			// screen simply finishes.
			if (!imageString.equals(userPhotoTempOld)
					|| !courseName.equals(mTeamInfo.TeamOwnerCourseName)
					|| !et_team_editer_content.getText().toString().trim()
							.equals(mTeamInfo.TeamContent)) {
				loadDialog();
				// The current icon's encoding is always sent with the other fields, even when only
				// the text or course changed.
				commitEditMessage(imageString);
			} else {
				finish();
			}
			break;
		case R.id.rl_alert_commit:
			// Confirming the quit prompt discards the edits and closes the screen; cancel only
			// closes the dialog, and editing continues.
			mAlertdialog.dismiss();
			finish();
			break;
		case R.id.rl_alert_cancel:
			mAlertdialog.dismiss();
			break;
		// The back view follows the same path as the hardware back key.
		case R.id.back:
			/**
			 * --返回判断-- 是否修改?
			 **/
			showQuitDialog();
			break;

		}
	}

	private void loadDialog() {
		// The loading dialog is created once and reused on later submits.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.waiting_action_north));
		}
		mProgressDialog.show();
	}

	private void commitEditMessage(String imageString) {
		ActionRegistry.getEditTeamInfoAction().getMessage(this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object object) {
						String results = (String) object;
						// A result containing "SUC" is parsed as ResultEditBean to get the new
						// logo value. The local team info then takes the submitted fields and is
						// posted so subscribers can refresh. The screen finishes with the progress
						// dialog still showing, and onDestroy dismisses it.
						if (results.contains("SUC")) {
							// 保存返回的头像url
							ResultEditBean resultEditBean = new Gson()
									.fromJson(results, ResultEditBean.class);
							TeamMTeamMoreDisEvent event = new TeamMTeamMoreDisEvent(
									"EDIT");
							mTeamInfo.TeamLogo = resultEditBean.TeamLogo;
							mTeamInfo.TeamContent = et_team_editer_content
									.getText().toString().trim();
							mTeamInfo.TeamOwnerCourseName = courseName;
							mTeamInfo.TeamOwnerCourseId = courseId;
							event.mInfo = mTeamInfo;
							EventBus.getDefault().post(event);
							finish();
						} else if ("ERR.21".equals(results)) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							ToastUtils.show(TeamMTeamMoreEditerA.this,
									R.string.text_team_not_exit);
						} else {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					}
				}, mTeamInfo.TeamId, imageString, courseId, courseName, et_team_editer_content
				.getText().toString().trim(), mPlayer.Id);
	}

	private void showQuitDialog() {
		// Applies the reverse of the submit check: it finishes at once when all three values match
		// the originals, and otherwise shows the quit prompt. With no icon drawable it only shows
		// a toast and stays.
		Drawable drawable = iv_team_editer_icon.getDrawable();

		if (null == drawable) {
			ToastUtils.show(this,
					R.string.toast_create_team_icon_null);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		/**
		 * --球衣图片--
		 */
		// 压缩头像图片
		bitmap = ImageUtils.cropToSquareThumbnail(bitmap);
		byte[] bytes = ImageUtils.compressToJpeg(bitmap);
		String imageString1 = new String(ByteUtils.encode(bytes));
		if (imageString1.equals(userPhotoTempOld)
				&& courseName.equals(mTeamInfo.TeamOwnerCourseName)
				&& et_team_editer_content.getText().toString().trim()
						.equals(mTeamInfo.TeamContent)) {
			finish();
		} else {
			mAlertdialog.show();
		}
	}

	// 在onActivityResult()中对用户选中的不同照片进行处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAMER:
				// The camera wrote into tempFile, so the crop intent is built from that file's
				// URI; a null intent means no crop tool is available.
				Intent getCameraIntent = CropUtils.createCropIntent(this,
						Uri.fromFile(tempFile));

				if (getCameraIntent == null) {
					ToastUtils.show(this,
							R.string.popup_function_no_support);
				} else {
					startActivityForResult(getCameraIntent, PHOTO_REQUEST_CUT);
				}
				break;
			case SELECT_PICTURE:
				try {

					// A picker result without data starts no crop.
					if (data != null) {
						getCameraIntent = CropUtils.createCropIntent(this,
								data.getData());

						if (getCameraIntent == null) {
							// 没有找到裁剪工具
							ToastUtils.show(this,
									R.string.popup_function_no_support);
						} else {
							// 系统裁剪工具发起
							startActivityForResult(getCameraIntent,
									PHOTO_REQUEST_CUT);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_CUT:
				InputStream in = null;
				try {
					// Reads the crop output named by CropUtils.lastCropOutput; if it cannot be
					// opened, bmp keeps its previous value.
					in = getContentResolver().openInputStream(
							CropUtils.lastCropOutput);
					bmp = BitmapFactory.decodeStream(in);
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
					// Runs after each crop result, album crops included; File.delete returns false
					// rather than throwing when the file does not exist.
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					savePhoto();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示裁剪后的照片并保存其编码
	 */
	private void savePhoto() {
		// Once the icon view shows the crop, the next onClick or showQuitDialog re-encodes it, so
		// the new logo counts as a change.
		userPhotoTemp = new String(
				ByteUtils.encode(ImageUtils.compressToJpeg(ImageUtils
						.cropToSquareThumbnail(bmp))));
		iv_team_editer_icon.setImageBitmap(bmp);
		if (iv_team_editer_icon.getDrawable() != null) {
			// The icon row's background changes only once the view actually holds a drawable.
			rl_team_editor_icon.setBackgroundResource(R.drawable.shape_btn_edit);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Subscribe
	public void onEventMainThread(TeamMMoreEditerEvent event) {
		// Only the working course id and name change here; they are compared and submitted later,
		// and mTeamInfo keeps the originals until a save succeeds.
		courseName = event.msg;
		courseId = event.id;
		tv_team_editer_courseName.setText(courseName);
	}

}
