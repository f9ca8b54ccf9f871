/*
 * Edits a friend's remark. The field is prefilled from the "im_remark" extra, and the send action
 * returns the trimmed text under the same key with RESULT_OK; ImDetailActivity reads it in
 * onActivityResult.
 */
package com.caldelio.helper.im.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;

public class ImSetRemarkActivity extends BaseA {

    public EditText remarkInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_set_remark);
        remarkInput = findViewById(R.id.et_input);
        String remark = getIntent().getStringExtra("im_remark");

        remarkInput.setText(remark);
        backWord(R.string.app_cancel);
        actionWord(R.string.app_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns "  Ann " into "Ann". Input that is only spaces returns an empty
                // string, and the caller still sends it.
                String newRemark = remarkInput.getText().toString().trim();
                // The launching Intent is reused as the result data, so it also carries the
                // original extra.
                Intent intent = getIntent();
                intent.putExtra("im_remark", newRemark);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        title(R.string.im_set_remark_note_name);
    }
}
