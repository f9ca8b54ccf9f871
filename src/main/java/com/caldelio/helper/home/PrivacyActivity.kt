/*
 * Screen that shows either the user agreement or the privacy policy, picked by the privacy_app
 * intent extra, which sets both the title and the body text.
 */
package com.caldelio.helper.home

import android.os.Bundle
import android.widget.TextView
import com.caldelio.helper.R
import com.caldelio.helper.config.BaseA

/**
 * Description 隐私条款
 *
 */
class PrivacyActivity : BaseA() {
    lateinit var contentTextView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_privacy)
        contentTextView = findViewById(R.id.tv_content)
        val page = intent.getStringExtra("privacy_app")
        // A missing or unmatched extra sets neither, leaving the text view as the layout defines
        // it.
        if (page == "agreement") {
            title(R.string.user_agreement)
            contentTextView.setText(R.string.privacy_agreement)
        } else if (page == "privacy") {
            title(R.string.privacy_policy)
            contentTextView.setText(R.string.privacy_policy_app)
        }
    }




}
