/*
 * Edits the alias of an NFC tag, identified by the "NfcNo" extra and prefilled from "NfcAlias",
 * and saves it through NfcNameUpdater. A TextWatcher cleans every edit in two passes. First,
 * setEditTextContent drops characters outside digits, ASCII letters, a CJK ideograph range,
 * whitespace, '-' and '_'. Then setEditextStr rebuilds the text under a 12-unit budget in which
 * CJK characters cost 2 and the rest cost 1. The complete action saves a non-empty name and, on
 * success, returns it to the caller as the activity result.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.remote.NfcNameUpdater;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback2.LoadingOverListener;

public class NfcSetClubNameA extends BaseA {

    /**
     * Budget left for the name being checked; setEditextStr resets it to 12 before each pass, and
     * isLastAdpter spends it.
     */
    public int remainingLength = 12;
    public String nfcNo;
    public String nfcAlias;
    public EditText nameEditText;
    public LoadingDialog loadingDialog;

    /**
     * Static bridges that let the anonymous TextWatcher call setEditTextContent and setEditextStr
     * on an explicit activity reference.
     */
    public static String filterCharacter(NfcSetClubNameA activity, char c) {
        return activity.setEditTextContent(c);
    }

    public static void applyLengthLimit(NfcSetClubNameA activity, EditText text) {
        activity.setEditextStr(text);
    }

    public final void initView() {
        Intent intent = this.getIntent();
        nfcNo = intent.getStringExtra("NfcNo");
        nfcAlias = intent.getStringExtra("NfcAlias");
        final EditText editText = (EditText) findViewById(R.id.club_name_ET);
        this.nameEditText = editText;
        if (!TextUtils.isEmpty(nfcAlias)) {
            nameEditText.setText(nfcAlias);
        }
        editText.addTextChangedListener(new TextWatcher() {
            public String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each change, including changes made by the setText calls
                // inside afterTextChanged.
                this.lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the cursor at the end, since every rewrite below replaces the whole text.
                nameEditText.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                String text = s.toString();

                // Each setText below fires this watcher again; a nested call that receives the
                // same text beforeTextChanged recorded returns here, which ends the re-entry once
                // filtering no longer changes the text.
                if (text.equals(this.lastText)) {
                    return;
                }

                // First pass keeps only the characters setEditTextContent accepts, with a toast
                // for each rejected one; for example "ab#c" becomes "abc".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < text.length(); i++) {
                    if (filterCharacter(NfcSetClubNameA.this, text.charAt(i)) != null) {
                        sb.append(text.charAt(i));
                    }
                }

                this.lastText = sb.toString();
                nameEditText.setText(this.lastText);
                // Second pass applies the 12-unit budget to the already filtered text.
                applyLengthLimit(NfcSetClubNameA.this, nameEditText);

                if (!"".equals(nameEditText.getText().toString())) {
                    nameEditText.setBackgroundResource(R.drawable.shape_bigland_1_1);
                }
            }
        });
        backWord(R.string.back_book_bag);
        actionWord(R.string.complete, this);
    }

    /**
     * Returns c and charges its cost if c fits the remaining budget; otherwise it returns null
     * without charging. Digits, ASCII letters, whitespace, '-' and '_' cost 1, characters in the
     * listed CJK range cost 2, and anything else is refused.
     */
    public final String isLastAdpter(char c) {
        // The check runs before charging; a 2-cost character with 1 left is dropped.
        if (remainingLength <= 0) return null;

        //字符串匹配，用正则表达式来过滤，判断字符中是否含有数字和字母和汉字
        String charText = String.valueOf(c);
        // Patterns such as "[0-9]*" and "\\s*" are tested with matches() on a one-character
        // string, so each accepts exactly one digit or one whitespace character.
        String regNum = "[0-9]*";
        Pattern pattern = Pattern.compile(regNum);
        Matcher matcher = pattern.matcher(charText);

        String face = "[a-zA-Z]";
        Pattern patternFace = Pattern.compile(face);
        Matcher matcherFace = patternFace.matcher(charText);

        String regChiness = "[\u4e00-\u9fa5]";
        Pattern patternChi = Pattern.compile(regChiness);
        Matcher matcherChi = patternChi.matcher(charText);

        String empty = "\\s*";
        Pattern patternEm = Pattern.compile(empty);
        Matcher matcherEm = patternEm.matcher(charText);

        String underline = "-|_";
        Pattern patternUn = Pattern.compile(underline);
        Matcher matcherUn = patternUn.matcher(charText);
        if (matcher.matches()) {
            remainingLength--;
            return charText;
        } else if (matcherFace.matches()) {
            remainingLength--;
            return charText;
        } else if (matcherChi.matches() && remainingLength >= 2) {
            remainingLength -= 2;
            return charText;
        } else if (matcherEm.matches()) {
            remainingLength--;
            return charText;
        } else if (matcherUn.matches()) {
            remainingLength--;
            return charText;
        }
        return null;
    }

    //利用正则表达式过滤非法字符
    public final String setEditTextContent(char c) {
        //字符串匹配，用正则表达式来过滤，判断字符中是否含有数字和字母和汉字
        String charText = String.valueOf(c);
        // Uses the same character classes as isLastAdpter but no budget; each rejected character
        // shows the illegal-character toast once.
        String regNum = "[0-9]*";
        Pattern pattern = Pattern.compile(regNum);
        Matcher matcher = pattern.matcher(charText);

        String face = "[a-zA-Z]";
        Pattern patternFace = Pattern.compile(face);
        Matcher matcherFace = patternFace.matcher(charText);

        String regChiness = "[\u4e00-\u9fa5]";
        Pattern patternChi = Pattern.compile(regChiness);
        Matcher matcherChi = patternChi.matcher(charText);

        String empty = "\\s*";
        Pattern patternEm = Pattern.compile(empty);
        Matcher matcherEm = patternEm.matcher(charText);

        String underline = "-|_";
        Pattern patternUn = Pattern.compile(underline);
        Matcher matcherUn = patternUn.matcher(charText);
        if (matcher.matches()) {
            return charText;
        } else if (matcherFace.matches()) {
            return charText;
        } else if (matcherChi.matches()) {
            return charText;
        } else if (matcherEm.matches()) {
            return charText;
        } else if (matcherUn.matches()) {
            return charText;
        } else {
            ToastUtils.showToastResId(this, R.string.illegal_character);
        }
        return null;
    }

    /**
     * Rebuilds the trimmed text from scratch with a fresh budget of 12, so earlier input is
     * charged again on every pass. Dropping is not truncation: with 11 letters followed by a CJK
     * character and a letter, the CJK character needs 2 of the 1 unit left and is dropped with a
     * toast, while the final letter still spends the last unit, giving 12 letters.
     */
    public final void setEditextStr(EditText v) {
        String input = v.getText().toString().trim();
        StringBuffer sb = new StringBuffer();
        this.remainingLength = 12;
        for (int i = 0; i < input.length(); i++) {
            if (isLastAdpter(input.charAt(i)) != null) {
                sb.append(input.charAt(i));
            } else {
                ToastUtils.showToastResId(this, R.string.illegal_input_one_character);
            }
        }
        // Setting the text re-enters the TextWatcher, so its equality check and cursor move apply
        // to this call as well.
        v.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title action is the "complete" action registered in initView; an empty name is
            // refused with a toast and nothing is sent.
            case R.id.title_action_tv: {
                if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
                    // A new dialog is created on every save, and saveClubName's callback dismisses
                    // the latest one.
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setMessage(getString(R.string
                            .bening_into_friends));
                    loadingDialog.show();
                    saveClubName(nameEditText.getText().toString());
                } else {
                    ToastUtils.showToastText(this, getString(R.string
                            .bag_book_not_continue));
                }
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_club_name);
        this.initView();
        this.title(R.string.popup_edit);
    }

    public final void saveClubName(final String newName) {
        // Sends the player's Id, the tag number from the intent and the new name; the result
        // arrives in the listener below.
        new NfcNameUpdater().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                // The dialog is dismissed for every result. On a non-null result, return the name
                // under "newName" with result code 1111, and finish; on null, show the failure.
                if (NfcSetClubNameA.this.loadingDialog != null) {
                    NfcSetClubNameA.this.loadingDialog.dismiss();
                }
                if (object != null) {
                    ToastUtils.showToastText(NfcSetClubNameA.this,
                            getString(R.string.setting_success));
                    Intent intent = new Intent();
                    intent.putExtra("newName", newName);
                    NfcSetClubNameA.this.setResult(1111, intent);
                    NfcSetClubNameA.this.finish();
                } else {
                    ToastUtils.showToastText(NfcSetClubNameA.this,
                            getString(R.string.set_hit_fail));
                }
            }
        }, mPlayer.Id, nfcNo, newName);
    }
}
