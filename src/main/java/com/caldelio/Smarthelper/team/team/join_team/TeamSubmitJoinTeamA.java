/*
 * Collects a team nickname and an optional verification note, then posts a join request for the
 * team id received as the "teamid" extra. The nickname field filters itself as the user types.
 * Each character must be a digit, an ASCII letter or a character in the U+4E00 to U+9FA5 range.
 * The trimmed text is then cut to a 12-unit budget in which those range characters cost 2 units.
 * Submitting needs network access and a non-empty nickname, and the screen closes once the join
 * action calls back.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

/**
 * 加入球队提交信息
 */
public class TeamSubmitJoinTeamA extends BaseA {
    /**
     * 球队成员昵称（前台显示的球队成员名称）
     */
    EditText named;
    /**
     * 入队验证
     */
    EditText verify;
    /**
     * 提交申请按钮
     */
    Button submit;
    Player mPlayer;

    /**
     * 初始化View
     */
    private void initView() {

        named = (EditText) findViewById(R.id.name);
        // Calling setText inside this watcher re-enters it; beforeTextChanged records the text
        // before each change, so a nested call returns at once when a setText leaves the text
        // unchanged.
        named.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();
                if (text.equals(tmp))
                    return;
                // Characters that fail validateChar are dropped, and each one shows the
                // allowed-characters toast.
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < text.length(); j++) {
                    String result = validateChar(TeamSubmitJoinTeamA.this, text.charAt(j));
                    if (null != result) {
                        buffer.append(text.charAt(j));
                    }
                }
                tmp = buffer.toString();
                named.setText(tmp);
                // The length pass runs after the character pass, so rejected characters never use
                // up budget.
                filterEditText(TeamSubmitJoinTeamA.this, named);
                String temp = named.getText().toString();
                if (!"".equals(temp)) {
                    named.setBackgroundResource(R.drawable.edit_bottom_ok);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end, since each setText would otherwise reset it.
                named.setSelection(s.length());
            }
        });
        verify = (EditText) findViewById(R.id.verify);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    /**
     * Remaining length budget; setEditextStr resets it to 12 before each pass and isLastAdpter
     * spends it.
     */
    int mMaxLenth = 12;

    /**
     * Returns the character as a string if it is a digit, an ASCII letter or in the U+4E00 to
     * U+9FA5 range; otherwise it shows a toast and returns null. The pattern "[0-9]*" also matches
     * an empty string, but the input here is always a single character.
     */
    private String setEditTextContent(char text) {
        String text_one = String.valueOf(text);

        // 数字
        Pattern pattern_face = Pattern
                .compile("[0-9]*");
        Pattern pattern_letter = Pattern.compile("[a-zA-Z]");
        Pattern pattern_chinese = Pattern.compile("[\u4e00-\u9fa5]");

        Matcher matcher_data = pattern_face.matcher(text_one);
        Matcher matcher_letter = pattern_letter.matcher(text_one);
        Matcher matcher_chinese = pattern_chinese.matcher(text_one);

        if (matcher_data.matches()) {
            return text_one;
        } else if (matcher_letter.matches()) {
            return text_one;
        } else if (matcher_chinese.matches()) {
            return text_one;
        } else {
            ToastUtils.showToastResId(this, R.string.only_input_english_or_numeric_or_chinese);
            return null;
        }
    }

    /**
     * 数字、字母占1个长度，汉字占2个长度，超出上限返回null
     */
    private String isLastAdpter(char text) {
        // Once the budget is exhausted, every further character is rejected, whatever its kind.
        if (mMaxLenth <= 0) {
            return null;
        }
        String text_one = String.valueOf(text);

        // 数字
        Pattern pattern_face = Pattern
                .compile("[0-9]*");
        Pattern pattern_letter = Pattern.compile("[a-zA-Z]");
        Pattern pattern_chinese = Pattern.compile("[\u4e00-\u9fa5]");

        Matcher matcher_data = pattern_face.matcher(text_one);
        Matcher matcher_letter = pattern_letter.matcher(text_one);
        Matcher matcher_chinese = pattern_chinese.matcher(text_one);

        if (matcher_data.matches()) {
            mMaxLenth--;
            return text_one;
        } else if (matcher_letter.matches()) {
            mMaxLenth--;
            return text_one;
        } else if (matcher_chinese.matches()) {
            // A range character needs two units, so with one unit left it is rejected without
            // spending any, and a later digit or letter can still use that unit. Example: 11
            // letters leave 1 unit, the next Chinese character is dropped, and a letter after it
            // brings the budget to 0.
            if (mMaxLenth < 2) {
                return null;
            }
            mMaxLenth = mMaxLenth - 2;
            return text_one;
        } else {
            return null;
        }
    }

    private void setEditextStr(EditText editText) {
        String str = editText.getText().toString().trim();
        StringBuffer buffer = new StringBuffer();

        // Reset so each pass measures the whole text from scratch; without it, the budget would
        // carry over from the previous keystroke.
        mMaxLenth = 12;
        for (int i = 0; i < str.length(); i++) {
            // Example: six Chinese characters use all 12 units, so a seventh is dropped and shows
            // the size-limit toast.
            String b = isLastAdpter(str.charAt(i));
            if (null != b) {
                buffer.append(str.charAt(i));
            } else {
                ToastUtils.showToastResId(this, R.string.setinput_size_limit);
            }
        }
        editText.setText(buffer.toString());
    }

    public static String validateChar(TeamSubmitJoinTeamA context, char text) {
        return context.setEditTextContent(text);
    }

    /**
     * Rewrites the field through the 12-unit budget; the setText it does re-enters the text
     * watcher.
     */
    public static void filterEditText(TeamSubmitJoinTeamA context, EditText editText) {
        context.setEditextStr(editText);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Nothing is sent while offline; only the network toast appears.
                if (CommonUtils.isNetworkAvailable(this)) {

                    String name = named.getText().toString().trim();
                    String verifyText = verify.getText().toString().trim();
                    // The team id comes from the launching screen; the verification text may be
                    // empty.
                    String teamid = getIntent().getStringExtra("teamid");
                    if (!TextUtils.isEmpty(name)) {
                        submit_data(teamid, name, verifyText);
                    } else {

                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToastResId(this, R.string.please_enter_members_nickname);

                        }
                    }
                } else {
                    ToastUtils.showToastResId(TeamSubmitJoinTeamA.this, R.string.netWorkAnomaly);
                }
                break;

            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_submit_team);
        title(R.string.add_to_team);
        // Loaded before initView, and read again on submit, when mPlayer.Id is sent.
        mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
        initView();
    }

    /**
     * 提交入队申请
     *
     * @param id     球队id
     * @param name   球队成员昵称
     * @param verify 入队验证
     */
    public void submit_data(String id, String name, String verify) {
        // The parameters go in this order: team id, player id, nickname, verification text.
        ActionRegistry.getJoinTeamAction().getMessage(this,
                new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object result) {
                        // The result value is ignored: any callback closes this screen.
                        finish();
                    }
                }, id, mPlayer.Id, name, verify);
    }
}
