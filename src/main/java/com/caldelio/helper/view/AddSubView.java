/*
 * A quantity picker that keeps an integer count between 1 and 40 in step with an editable text
 * field flanked by plus and minus buttons. Button clicks change count and push it into the field
 * through setResult, while typing flows the other way through NumberTextWatcher, which clamps and
 * stores the value. Both paths swap the button icons at the limits and report changes to the
 * optional OnResultListener. A layout listener restores the field to 1 if the keyboard closes
 * while it is empty.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;

public class AddSubView extends RelativeLayout implements View.OnClickListener {

    public Context context;
    public ImageButton addButton;
    public ImageButton subButton;
    public int count = 1;
    public EditText countEdit;
    public OnResultListener resultListener;
    /**
     * True only while setResult writes the field, so the watcher skips its own onCountChanged call
     * and the listener hears each button change once.
     */
    private boolean updatingText;

    public interface OnResultListener {
        void onAdd();

        void onSubtract();

        void onCountChanged(int count);
    }

    public AddSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        getView();
    }

    /**
     * mark selects the extra callback after onCountChanged: 1 for onSubtract, 2 for onAdd, any
     * other value for none.
     */
    private void setResult(int mark) {
        updatingText = true;
        try {
            countEdit.setText(String.valueOf(count));
        } finally {
            updatingText = false;
        }
        if (resultListener != null) {
            resultListener.onCountChanged(count);
            if (mark == 1) {
                resultListener.onSubtract();
            } else if (mark == 2) {
                resultListener.onAdd();
            }
        }
    }

    /**
     * 减号按钮设为不可用图标
     */
    public final void setSubDisabledIcon() {
        subButton.setImageResource(R.drawable.ic_sub_gray);
    }

    /**
     * 减号按钮设为可用图标
     */
    public final void setSubEnabledIcon() {
        subButton.setImageResource(R.drawable.btn_sub_selector);
    }

    public int getResult() {
        return count;
    }

    public void getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_sub_view, this, true);
        addButton = (ImageButton) view.findViewById(R.id.add_button);
        subButton = (ImageButton) view.findViewById(R.id.sub_button);
        countEdit = (EditText) view.findViewById(R.id.count_edit);
        // Shows the initial count of 1; no result listener can be set yet, so no callback fires.
        setResult(0);
        setSubDisabledIcon();
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        countEdit.addTextChangedListener(new NumberTextWatcher());
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int heightDiff = view.getRootView().getHeight() - r.bottom;
                // A gap above 100 px between the root view's height and the visible frame's bottom
                // is taken as the keyboard being up; the reset runs once on the transition back
                // down.
                if (heightDiff > 100) {
                    keyboardShown = true;
                } else if (keyboardShown) {
                    keyboardShown = false;
                    view.requestFocus();
                    if (TextUtils.isEmpty(countEdit.getText())) {
                        countEdit.setText("1");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                if (count == 1) setSubEnabledIcon();
                // At 40 the click does nothing more; reaching 40 below greys the add icon.
                if (count == 40) return;
                setCount(this, getCount(this) + 1);
                if (getCount(this) == 40) {
                    addButton.setImageResource(R.drawable.ic_add_gray);
                }
                setResult(2);
                break;
            case R.id.sub_button:
                if (count == 40) addButton.setImageResource(R.drawable.ic_add);
                // The count never drops below 1, but setResult still runs, so onCountChanged and
                // onSubtract fire even when the count stays at 1.
                if (count > 1) {
                    setCount(this, getCount(this) - 1);
                }
                setResult(1);
                if (getCount(this) == 1) {
                    setSubDisabledIcon();
                }
                break;
            default:
                break;
        }
    }

    public class NumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty or non-numeric text throws here and is caught below, leaving count
                // unchanged.
                int num = Integer.parseInt(s.toString());
                // Out-of-range text is replaced, which re-enters this watcher with the clamped
                // value; e.g. typing 55 writes 40, and the nested call stores count = 40 and
                // notifies the listener.
                if (num < 1) {
                    countEdit.setText("1");
                } else if (num > 40) {
                    countEdit.setText("40");
                } else {
                    setCount(AddSubView.this, num);
                    // Keeps the cursor after the last digit.
                    countEdit.setSelection(String.valueOf(count).length());
                    if (resultListener != null && !updatingText) {
                        resultListener.onCountChanged(getCount(AddSubView.this));
                    }
                }
                // Icons follow the stored count on every accepted edit, including writes made by
                // setResult.
                if (getCount(AddSubView.this) == 1) {
                    applySubDisabledIcon(AddSubView.this);
                } else {
                    applySubEnabledIcon(AddSubView.this);
                }
                if (getCount(AddSubView.this) == 40) {
                    addButton.setImageResource(R.drawable.ic_add_gray);
                } else {
                    addButton.setImageResource(R.drawable.ic_add);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void setResultListener(OnResultListener l) {
        resultListener = l;
    }

    /**
     * Static accessors used by the click handler and the inner watcher to read and write count
     * directly, without clamping or notifying.
     */
    public static int getCount(AddSubView view) {
        return view.count;
    }

    public static void setCount(AddSubView view, int num) {
        view.count = num;
    }

    public static void applySubDisabledIcon(AddSubView view) {
        view.setSubDisabledIcon();
    }

    public static void applySubEnabledIcon(AddSubView view) {
        view.setSubEnabledIcon();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
