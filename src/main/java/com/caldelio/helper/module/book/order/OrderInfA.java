/*
 * Collects the contact's name and phone, plus the other people's names when more than one person
 * is booked, prefilled from the launching intent. Leaving by back returns the entered values as
 * the result only after the required fields are filled.
 */
package com.caldelio.helper.module.book.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;

public class OrderInfA extends BaseA {

    public EditText nameInput;
    public EditText phoneInput;
    public EditText namesInput;
    public TextView namesLabel;
    public TextView namesHint;
    public int personCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_order_info_a);
        prepareView();
    }

    public void prepareView() {
        title(R.string.order_person_info);
        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        namesInput = findViewById(R.id.et_others_name);
        namesLabel = findViewById(R.id.tv_lb_others);
        namesHint = findViewById(R.id.tv_others_hint);

        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String names = getIntent().getStringExtra("names");
        // Defaults to 0 when missing; only exactly 1 hides the other-names fields.
        personCount = getIntent().getIntExtra("num", 0);

        if (personCount == 1) {
            namesLabel.setVisibility(View.GONE);
            namesHint.setVisibility(View.GONE);
            namesInput.setVisibility(View.GONE);
        }

        nameInput.setText(name);
        phoneInput.setText(phone);

        if (names != null) {
            namesInput.setText(names);
        }
    }

    @Override
    public void onBackPressed() {
        String name = nameInput.getText().toString();
        String others = namesInput.getText().toString();

        // The name is always required. The other names are required whenever personCount is not 1,
        // including the default 0. Back is blocked with a toast until both rules hold.
        if (TextUtils.isEmpty(name) || (personCount != 1 && TextUtils.isEmpty(others))) {
            ToastUtils.showToastText(this, "请填写姓名");
            return;
        }

        Intent intent = new Intent(this, PayOrderF.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phoneInput.getText().toString());
        // "names" is returned even when its field is hidden, carrying whatever text it holds.
        intent.putExtra("names", others);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
