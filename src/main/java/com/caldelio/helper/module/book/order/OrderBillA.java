/*
 * Edits the invoice settings of an OrderBill received as the "bill" extra and returns it as the
 * result when the user presses back. Both radio groups report to onCheckedChanged, which writes
 * type and headerType into bill. The same handler shows or hides the invoice content and second
 * header field and fills the header inputs from stored values. restoreSelection checks the saved
 * buttons after prepareView has set those listeners, so each check runs the same handler as a user
 * tap.
 */
package com.caldelio.helper.module.book.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.OrderBill;
import com.caldelio.helper.config.BaseA;

public class OrderBillA extends BaseA implements RadioGroup.OnCheckedChangeListener {

    public RadioGroup typeGroup;
    public AppCompatRadioButton invoiceYesButton;
    public AppCompatRadioButton invoiceNoButton;
    public RadioGroup headerGroup;
    public AppCompatRadioButton personalHeaderButton;
    public AppCompatRadioButton companyHeaderButton;
    public EditText headerInput;
    public EditText secondHeaderInput;
    public TextView invoiceContentLabel;
    public LinearLayout invoiceContentLayout;
    /**
     * Shared state that the radio handler and onBackPressed update and that is returned on back.
     */
    public OrderBill bill;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_order_bill_a);
        prepareView();
        // Must follow prepareView, because the restoring checks only update bill and the views
        // through the listeners installed there.
        restoreSelection();
    }

    public void prepareView() {
        title(R.string.order_invoice);

        typeGroup = findViewById(R.id.radio_group_inv);
        invoiceYesButton = findViewById(R.id.radio_invoice_yes);
        invoiceNoButton = findViewById(R.id.radio_invoice_no);
        personalHeaderButton = findViewById(R.id.radio_head_personal);
        companyHeaderButton = findViewById(R.id.radio_head_company);

        headerGroup = findViewById(R.id.radio_group_head);
        headerInput = findViewById(R.id.et_invoice_header);
        secondHeaderInput = findViewById(R.id.et_invoice_header_second);

        invoiceContentLabel = findViewById(R.id.tv_lb_content);
        invoiceContentLayout = findViewById(R.id.ll_content);

        typeGroup.setOnCheckedChangeListener(this);
        headerGroup.setOnCheckedChangeListener(this);
    }

    public final void restoreSelection() {
        Intent intent = getIntent();
        bill = (OrderBill) intent.getSerializableExtra("bill");
        // Type 0 means no invoice; any other type selects an invoice.
        if (bill.type == 0) {
            invoiceNoButton.setChecked(true);
        } else {
            // headerType is read before invoiceYesButton is checked. That check runs the
            // invoice-yes case, which checks the personal button and so resets bill.headerType to
            // 0; the saved value then picks company or personal.
            int headerType = bill.headerType;
            invoiceYesButton.setChecked(true);
            if (headerType == 0) {
                personalHeaderButton.setChecked(true);
            } else {
                companyHeaderButton.setChecked(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PayOrderF.class);
        // An invoice with an empty header falls back to no invoice. A personal header goes to
        // header0. A company one stores the header in header1 and the second field, hinted as the
        // tax number, in header2.
        if (bill.type != 0) {
            String head = headerInput.getText().toString();
            if (TextUtils.isEmpty(head)) {
                bill.type = 0;
            } else {
                if (bill.headerType == 0) {
                    bill.header0 = head;
                } else {
                    bill.header2 = secondHeaderInput.getText().toString();
                    bill.header1 = head;
                }
            }
        }
        intent.putExtra("bill", bill);
        // The result is set before super.onBackPressed finishes the screen, so the caller receives
        // the edited bill.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_invoice_yes:
                bill.type = 1;
                // Choosing an invoice always starts on the personal header, which in turn sets
                // headerType to 0.
                personalHeaderButton.setChecked(true);
                setInvoiceContentVisibility(View.VISIBLE);
                break;

            case R.id.radio_invoice_no:
                setInvoiceContentVisibility(View.GONE);
                bill.type = 0;
                break;

            case R.id.radio_head_personal:
                if (TextUtils.isEmpty(bill.header0)) {
                    headerInput.setHint(R.string.order_invoice_header_personal);
                } else {
                    headerInput.setText(bill.header0);
                }
                setSecondHeaderVisibility(View.GONE);
                bill.headerType = 0;
                break;

            case R.id.radio_head_company:
                bill.headerType = 1;
                if (TextUtils.isEmpty(bill.header1)) {
                    // Cleared so the company hint shows when no company header is saved yet.
                    headerInput.setText("");
                    headerInput.setHint(R.string.order_invoice_header_company);
                } else {
                    headerInput.setText(bill.header1);
                }
                if (TextUtils.isEmpty(bill.header2)) {
                    secondHeaderInput.setHint(R.string.order_invoice_tax_no);
                } else {
                    secondHeaderInput.setText(bill.header2);
                }
                setSecondHeaderVisibility(View.VISIBLE);
                break;
        }


    }

    public final void setSecondHeaderVisibility(int visible) {
        secondHeaderInput.setVisibility(visible);
    }

    public final void setInvoiceContentVisibility(int visible) {
        invoiceContentLabel.setVisibility(visible);
        invoiceContentLayout.setVisibility(visible);
    }
}
