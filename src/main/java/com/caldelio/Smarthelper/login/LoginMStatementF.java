/*
 * Read-only disclaimer screen: shows the disclaimer.txt asset text passed through TextFormatter,
 * and its back button returns by a HomeA tab message when type is 1 or a LoginMA step message
 * otherwise.
 */
package com.caldelio.Smarthelper.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.AssetUtils;
import com.caldelio.common.utils.TextFormatter;

@SuppressLint("ValidFragment")
public class LoginMStatementF extends ConfigFragment implements View.OnClickListener {

    public TextView disclaimerText;
    public TextView backButton;

    /**
     * Sets the inherited type field that the back button uses to choose between HomeA and LoginMA.
     */
    public LoginMStatementF(int type) {
        this.type = type;
    }

    public final void initView(View view) {
        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        disclaimerText = view.findViewById(R.id.disclaimer_text);
        // The text is read and formatted once, each time the view is built.
        disclaimerText.setText(TextFormatter.format(AssetUtils.readAssetText("disclaimer.txt", getActivity())));
    }

    @Override
    public void onClick(View v) {
        // Unlike the register fragments there is no quick-click check, so every tap sends a
        // navigation message.
        switch (v.getId()) {
            case R.id.back_button:
                if (type == 1) {
                    HomeA.sendTabMessage(2, 4);
                } else {
                    LoginMA.sendStepMessage(2, LoginMA.register_lawsInfo);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_m_statement_f, parent, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
