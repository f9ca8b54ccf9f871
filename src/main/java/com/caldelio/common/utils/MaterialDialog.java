/*
 * Builds a styled AlertDialog from settings held in public fields and fluent setters before the
 * first show3 call. That call creates a DialogController, whose constructor shows the AlertDialog,
 * installs a custom layout in its window and copies each stored setting onto the views; later
 * show3 calls reshow the same dialog. After that, the title, message and background setters also
 * forward to the controller, but button settings and the other fields are read only at that first
 * build.
 */
package com.caldelio.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.frame.R;

/**
 * 类似Material Design风格的对话框
 */
public class MaterialDialog {
	/** 上下文 */
	public Context context;

	/** 对话框实例 */
	public AlertDialog dialog;
	/** 对话框控制器 */
	public DialogController controller;

	/** 对话框控制器是否已创建 */
	public boolean created = false;
	/** 对话框标题资源ID(text) */
	public int titleResId;
	/** 对话框消息资源ID(text) */
	public int messageResId;

	/** 对话框标题内容 */
	public CharSequence titleText;
	/** 对话框消息内容 */
	public CharSequence messageText;

	/** 对话框消息内容布局资源ID(contentView) */
	public int messageLayoutResId;
	/** 对话框消息内容视图(contentView) */
	public View messageView;
	/** 自定义对话框布局视图 */
	public View customView;
	/** Drawable对象的背景 */
	public Drawable background;
	/** 对话框背景资源ID */
	public int backgroundResId = -1;
	/** 对话框positive按钮文本 */
	public String positiveText;
	/** 对话框positive按钮文本资源ID */
	public int positiveResId = -1;
	/** 对话框negative按钮文本 */
	public String negativeText;
	/** 对话框negative按钮文本资源ID */
	public int negativeResId = -1;
	/** 对话框positive按钮实例 */
	public Button positiveButton;
	/** 对话框negative按钮实例 */
	public Button negativeButton;
	/** 对话框positive按钮被点击后触发的事件 */
	public View.OnClickListener positiveClickListener;
	/** 对话框negative按钮被点击后触发的事件 */
	public View.OnClickListener negativeClickListener;
	/** 对话框是否能取消 */
	public boolean cancelable;
	/** 对话框关闭监听 */
	public DialogInterface.OnDismissListener onDismissListener;

	/**
	 * API level 21 is the first with View.setElevation, which the controller uses to flatten the
	 * buttons.
	 */
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MaterialDialog(Context context) {
		this.context = context;
	}

	/**
	 * 自定义对话框背景
	 * 
	 * @param resId
	 * @return
	 */
	public MaterialDialog setBackgroundResId(int resId) {
		this.backgroundResId = resId;
		if (controller != null) {
			controller.setBackgroundResId(resId);
		}
		return this;
	}

	/**
	 * 设置对话框消息内容
	 * 
	 * @param resId
	 * @return
	 */
	public MaterialDialog setMessageResId(int resId) {
		this.messageResId = resId;
		if (controller != null) {
			controller.setMessageResId(resId);
		}
		return this;
	}

	/**
	 * 设置negative按钮的文本描述和点击事件
	 * 
	 * @param resId    按钮文本资源ID
	 * @param onClickListener    点击事件
	 * @return
	 */
	public MaterialDialog setNegativeButton(int resId,
			View.OnClickListener onClickListener) {
		// Only stored: text and listener reach the button when the controller is built, so calls
		// after the first show3 leave the visible button unchanged; any id other than -1 makes it
		// visible.
		this.negativeResId = resId;
		this.negativeClickListener = onClickListener;
		return this;
	}

	/**
	 * 设置positive按钮的文本描述和点击事件
	 * 
	 * @param resId    按钮文本资源ID
	 * @param onClickListener        点击事件
	 * @return
	 */
	public MaterialDialog setPositiveButton(int resId,
			View.OnClickListener onClickListener) {
		// Follows the same rule as the negative button: it is read only at the first build.
		this.positiveResId = resId;
		this.positiveClickListener = onClickListener;
		return this;
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param resId
	 * @return
	 */
	public MaterialDialog setTitleResId(int resId) {
		this.titleResId = resId;
		if (controller != null) {
			controller.setTitleResId(resId);
		}
		return this;
	}

	/*** 显示对话框，首次调用时创建 */
	public void show3() {
		// The first call builds and shows the dialog through the controller constructor; only
		// later calls reach dialog.show(). created is set on both paths, so the dialog is never
		// rebuilt.
		if (!created) {
			controller = new DialogController();
		} else {
			dialog.show();
		}
		created = true;
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {
		// Requires show3 to have run once, since dialog stays null until the controller
		// constructor assigns it.
		dialog.dismiss();
	}

	/**
	 * 对话框UI控制器
	 */
	public class DialogController {
		/** 主视图层 */
		public Window window;
		/** 标题视图 */
		public TextView titleView;
		/** 消息内容视图 */
		public TextView messageView;
		/** 按钮布局器 */
		public LinearLayout buttonLayout;
		/** 内容视图层 */
		public ViewGroup contentRoot;

		/**
		 * 构造一个对话框
		 */
		public DialogController() {
			// 1.显示并设置对话框样式
			dialog = new AlertDialog.Builder(context).create();
			// The AlertDialog is shown before its window content is replaced, and every view
			// lookup below searches that replaced content.
			dialog.show();
			//清除不可获取焦点的标志，使对话框内可以弹出输入法
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
			window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0));
			// 2.取出UI层级
			View view = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
			window.setContentView(view);

			titleView = (TextView) window.findViewById(R.id.title);

			messageView = (TextView) window.findViewById(R.id.message);

			buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);

			// The button fields belong to the outer MaterialDialog, which keeps the instances
			// after construction.
			positiveButton = (Button) buttonLayout
					.findViewById(R.id.btn_p);
			negativeButton = (Button) buttonLayout
					.findViewById(R.id.btn_n);

			contentRoot = (ViewGroup) window.findViewById(R.id.message_content_root);

			// 3.设置自定义View内容
			if (customView != null) {
				// Views already in the container are removed so only customView remains; the cast
				// requires the container to be a LinearLayout.
				ViewGroup customViewFrame = (LinearLayout) window.findViewById(R.id.contentView);
				customViewFrame.removeAllViews();
				customViewFrame.addView(customView);
			}

			// 4.设置标题
			if (titleResId != 0) {
				setTitleResId(titleResId);
			}

			// Text is applied after the resource id, so when both are set the text title wins.
			if (titleText != null) {
				setTitleText(titleText);
			}

			if (titleText == null && titleResId == 0) {
				titleView.setVisibility(View.GONE);
			}
			// 5.设置消息内容
			if (messageResId != 0) {
				setMessageResId(messageResId);
			}

			// As with the title, message text is applied after the resource id and wins when both
			// are set.
			if (messageText != null) {
				setMessageText(messageText);
			}

			//6.设置positive按钮
			if (positiveResId != -1) {
				// Resource ids are applied in steps 6 and 7 and plain strings in 8 and 9, so a
				// non-empty string overrides the resource text; the same listener is attached in
				// both steps.
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(positiveResId);
				positiveButton.setOnClickListener(
						positiveClickListener);
				if (isLollipop()) {
					positiveButton.setElevation(0);
				}
			}
			//7.设置negative按钮
			if (negativeResId != -1) {
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setText(negativeResId);
				negativeButton.setOnClickListener(
						negativeClickListener);
				if (isLollipop()) {
					negativeButton.setElevation(0);
				}
			}
			//8.设置positive按钮
			if (!isEmptyText(positiveText)) {
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(positiveText);
				positiveButton.setOnClickListener(
						positiveClickListener);
				if (isLollipop()) {
					positiveButton.setElevation(0);
				}
			}
			//9.设置negative按钮
			if (!isEmptyText(negativeText)) {
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(
						negativeClickListener);
				if (isLollipop()) {
					negativeButton.setElevation(0);
				}
			}
			//10.判断按钮是否可见
			if (isEmptyText(positiveText) && positiveResId == -1) {
				// A button is hidden only when it has neither a resource id other than -1 nor
				// non-empty text.
				positiveButton.setVisibility(View.GONE);
			}
			if (isEmptyText(negativeText) && negativeResId == -1) {
				negativeButton.setVisibility(View.GONE);
			}
			//11.设置对话框背景
			if (backgroundResId != -1) {
				LinearLayout l = (LinearLayout) window.findViewById(R.id.material_background);
				l.setBackgroundResource(backgroundResId);
			}

			// The drawable is applied after the resource, so a non-null background wins over
			// backgroundResId.
			if (background != null) {
				LinearLayout l = (LinearLayout) window.findViewById(R.id.material_background);
				l.setBackgroundDrawable(background);
			}
			//12.初始化对话框内容
			if (MaterialDialog.this.messageView != null) {
				// MaterialDialog.this.messageView is the outer View field, not this class's
				// TextView of the same name; a supplied view takes precedence, and
				// messageLayoutResId is used only when no view is given.
				setContentView(MaterialDialog.this.messageView);
			} else if (messageLayoutResId != 0) {
				setMessageLayout(messageLayoutResId);
			}
			//13.设置对话框取消事件
			dialog.setCanceledOnTouchOutside(cancelable);
			// cancelable defaults to false, so unless the field is set beforehand neither the back
			// key nor an outside touch closes the dialog.
			dialog.setCancelable(cancelable);
			//14.设置对话框取消事件监听器
			if (onDismissListener != null) {
				dialog.setOnDismissListener(onDismissListener);
			}

		}

		/**
		 * 设置对话框背景
		 */
		public void setBackgroundResId(int resId) {
			// Needs the controller's window, so it only works after the first show3; the outer
			// setter reaches it only once the controller exists.
			LinearLayout l = (LinearLayout) window.findViewById(R.id.material_background);
			l.setBackgroundResource(resId);
		}

		/**
		 * 设置对话框标题和内容
		 */
		public void setTitleResId(int resId) {
			titleView.setText(resId);
		}

		public void setTitleText(CharSequence text) {
			titleView.setText(text);
		}

		public void setMessageResId(int resId) {
			// Null-checked, unlike the title setters, so a layout without the message id ignores
			// the call.
			if (messageView != null) {
				messageView.setText(resId);
			}
		}

		public void setMessageText(CharSequence text) {
			if (messageView != null) {
				messageView.setText(text);
			}
		}

		/**
		 * 添加视图元素
		 */
		public void setContentView(View view) {
			// MATCH_PARENT params are set first, so adjustListViewHeight below finds non-null
			// params to overwrite with its computed height.
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (view instanceof ListView) {
				adjustListViewHeight((ListView) view);
			}

			ViewGroup messageContentView = (LinearLayout) window.findViewById(R.id.message_content_view);
			if (messageContentView != null) {
				messageContentView.removeAllViews();
				messageContentView.addView(view);
			}

			// After removeAllViews and addView the container holds just the given view, so this
			// loop focuses it only when it is an AutoCompleteTextView.
			for (int i = 0; i < (messageContentView != null ? messageContentView
					.getChildCount() : 0); i++) {
				if (messageContentView.getChildAt(i) instanceof AutoCompleteTextView) {
					AutoCompleteTextView auto = (AutoCompleteTextView) messageContentView
							.getChildAt(i);
					auto.setFocusable(true);
					auto.requestFocus();
					auto.setFocusableInTouchMode(true);
				}
			}
		}

		public void setMessageLayout(int messageResId) {
			// Existing children are removed before inflating, so repeated calls replace the
			// content instead of stacking layouts.
			contentRoot.removeAllViews();
			LayoutInflater.from(contentRoot.getContext()).inflate(messageResId,
					contentRoot);
		}
	}

	/**
	 * Null and zero-length strings count as empty; whitespace-only text does not.
	 */
	public final boolean isEmptyText(String text) {
		if (text == null || text.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 按所有子项的高度设置ListView的高度
	 * 
	 * @param view
	 */
	public final void adjustListViewHeight(ListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, view);
			// measure(0, 0) passes unspecified mode on both axes, so each row reports its natural
			// height; rows are built with no recycled view, so every item is created here.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Adds one divider per gap: three 48-pixel rows with a 2-pixel divider give 144 + 2 × 2 =
		// 148.
		params.height = height
				+ (view.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		view.setLayoutParams(params);
	}

}
