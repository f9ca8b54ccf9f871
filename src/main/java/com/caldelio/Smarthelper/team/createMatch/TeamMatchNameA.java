package com.caldelio.Smarthelper.team.createMatch;

import com.caldelio.Smarthelper.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 友球赛名称输入
 */
public class TeamMatchNameA extends BaseA {
    public String matchName;
    public EditText mnameEdt;
    /**
     * Remaining budget, written by setEditextStr and spent by isLastAdpter.
     */
    public int count = 30;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_match_name_a);
        matchName = getIntent().getStringExtra("matchNameA");
        initView();
    }

    public final void initView() {
        mnameEdt = (EditText) findViewById(R.id.mname_edt);
        mnameEdt.setText(matchName);
        mnameEdt.requestFocus();
        mnameEdt.addTextChangedListener(new TextWatcher() {
            public String preEditText1 = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end after every change, including inserts made mid-text.
                mnameEdt.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                preEditText1 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editText2 = s.toString();
                // The setText calls below and in setEditextStr re-enter this watcher. A pass ends
                // here once beforeTextChanged has recorded the same text, that is, when filtering
                // and cutting leave it unchanged.
                if (editText2.equals(preEditText1)) {
                    return;
                }
                StringBuffer str = new StringBuffer();
                for (int i = 0; i < editText2.length(); i++) {
                    String notes = setEditTextContent(editText2.charAt(i));
                    if (notes != null) {
                        str.append(editText2.charAt(i));
                    }
                }
                preEditText1 = str.toString();
                mnameEdt.setText(preEditText1);
                setEditextStr(mnameEdt);
            }
        });
        actionWord(R.string.text_save, this);
    }

    /**
     * 按剩余长度截断输入：数字和字母计1，汉字计2，上限30
     */
    public final void setEditextStr(EditText edittext) {
        // count is reset on each pass, so the budget covers the whole text, not only new input.
        String s = edittext.getText().toString().trim();
        StringBuffer str = new StringBuffer();
        count = 30;
        for (int i = 0; i < s.length(); i++) {
            String notes = isLastAdpter(s.charAt(i));
            if (notes != null) {
                str.append(s.charAt(i));
            }
        }
        edittext.setText(str.toString());
    }

    /**
     * Returns the character when it still fits and charges it, or null otherwise. A later letter
     * can still take the last unit: 29 letters, then a CJK character, then a letter gives 30
     * letters.
     */
    public final String isLastAdpter(char charAt) {
        // After the budget is spent, every later character is dropped; a CJK character with 1 left
        // is dropped too.
        if (count <= 0) {
            return null;
        }
        String notes1 = String.valueOf(charAt);
        Matcher m1 = Pattern.compile("[0-9]*").matcher(notes1);
        Matcher m2 = Pattern.compile("[a-zA-Z]").matcher(notes1);
        Matcher m3 = Pattern.compile("[\u4e00-\u9fa5]").matcher(notes1);
        if (m1.matches()) {
            count--;
            return notes1;
        } else if (m2.matches()) {
            count--;
            return notes1;
        } else if (m3.matches() && count >= 2) {
            count = count - 2;
            return notes1;
        }
        return null;
    }

    /**
     * Returns the character if allowed, or null after a toast, so a paste holding three symbols
     * raises three toasts.
     */
    public final String setEditTextContent(char charAt) {
        String notes = String.valueOf(charAt);
        Matcher m1 = Pattern.compile("[0-9]*").matcher(notes);
        Matcher m2 = Pattern.compile("[a-zA-Z]").matcher(notes);
        Matcher m3 = Pattern.compile("[\u4e00-\u9fa5]").matcher(notes);
        if (m1.matches()) {
            return notes;
        } else if (m2.matches()) {
            return notes;
        } else if (m3.matches()) {
            return notes;
        }
        ToastUtils.showToastText(this, "球队名称不能包含符号");
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_action_tv://点击完成键
                // Saved as shown, without trimming; an empty name is returned too.
                String matchName = mnameEdt.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("matchName", matchName);
                setResult(1002, intent);
                finish();
                break;
            // Back finishes without setting a result.
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }

    }

}
