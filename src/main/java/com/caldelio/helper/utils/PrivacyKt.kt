/*
 * Stores a one-time privacy consent flag in shared preferences and shows a non-cancelable consent
 * dialog until that flag is set. Two phrases in the dialog message are coloured and made
 * clickable: one opens PrivacyActivity with the agreement extra, the other opens MineWebContentA
 * with a policy URL and title. Agreeing saves the flag, dismisses the dialog, reports the grant to
 * MobSDK and runs the optional callback. Disagreeing dismisses the dialog, finishes the hosting
 * activity if the context is one, and clears user data through SmartHelperApplication.
 */
@file:JvmName("PrivacyKt")

package com.caldelio.helper.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.mob.MobSDK
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.config.SmartHelperApplication
import com.caldelio.Smarthelper.mine.help.MineWebContentA
import com.caldelio.helper.home.PrivacyActivity

/**
 * Returns false until setPrivacyAgreed has run, so showPrivacyDialog shows the dialog on each call
 * until then.
 */
fun Context.isPrivacyAgreed(): Boolean {
    return getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE)
        .getBoolean("caldelio_privacy_key", false)
}

/**
 * apply() writes to disk asynchronously, but a read made right after it already sees true through
 * the in-memory preferences.
 */
fun Context.setPrivacyAgreed() {
    getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE)
        .edit().putBoolean("caldelio_privacy_key", true).apply()
}


fun showPrivacyDialog(context: Context?, onAgree: (() -> Unit)?) {
    // A null context or an already-agreed consent shows nothing, and onAgree is not invoked in
    // either case.
    if (context == null || context.isPrivacyAgreed())
        return

    val alertDialog = AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
    val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_privacy_tip, null)
    val confirmButton = view.findViewById<TextView>(R.id.dialog_left_button)
    confirmButton.setText(R.string.privacy_agree)
    val cancelButton = view.findViewById<TextView>(R.id.dialog_right_button)
    cancelButton.setText(R.string.privacy2)
    val textView = view.findViewById<TextView>(R.id.privacy_text)

    val message = context.resources.getString(R.string.app_privacy_tips)
    val agreementText = context.resources.getString(R.string.app_privacy_tips1)
    val privacyText = context.resources.getString(R.string.app_privacy_tips2)

    // Both link phrases must occur inside message; indexOf gives -1 otherwise, and setSpan rejects
    // a negative start.
    val agreementIndex = message.indexOf(agreementText)
    val privacyIndex = message.indexOf(privacyText)
    val colorText = SpannableString(message)

    //设置文字的前景色
    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue))
    colorText.setSpan(
        colorSpan,
        agreementIndex,
        agreementIndex + agreementText.length,
        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
    )
    colorText.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
        privacyIndex,
        privacyIndex + privacyText.length,
        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
    )

    // Tapping the agreement phrase opens PrivacyActivity with "privacy_app" set to "agreement".
    colorText.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_app", "agreement")
            context.startActivity(intent)
        }
    }, agreementIndex, agreementIndex + agreementText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

    colorText.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, MineWebContentA::class.java)
            intent.putExtra("URL", "https://policy.example/privacy_and.html")
            intent.putExtra("TITLE", context.getString(R.string.app_privacy_tips2))
            context.startActivity(intent)
        }
    }, privacyIndex, privacyIndex + privacyText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    textView.text = colorText
    // Without LinkMovementMethod, touches on the TextView would not reach the ClickableSpan
    // onClick handlers.
    textView.movementMethod = LinkMovementMethod.getInstance()

    alertDialog.setView(view)
    // Back presses and outside touches cannot close the dialog, so it closes only through the two
    // buttons.
    alertDialog.setCancelable(false)

    val dialog = alertDialog.create()
    // The listeners are attached after create() because both handlers need the built dialog in
    // order to dismiss it.
    confirmButton.setOnClickListener { onAgreeClick(context, dialog, onAgree, it) }
    cancelButton.setOnClickListener { onDisagreeClick(dialog, context, it) }

    dialog.show()
}

fun onAgreeClick(context: Context, dialog: AlertDialog, onAgree: (() -> Unit)?, view: View) {
    context.setPrivacyAgreed()
    dialog.dismiss()
    // The flag is saved before the callback runs, so code in onAgree already sees isPrivacyAgreed
    // as true.
    MobSDK.submitPolicyGrantResult(true, null)
    onAgree?.invoke()
}

fun onDisagreeClick(dialog: AlertDialog, context: Context, view: View) {
    dialog.dismiss()

    // For a non-Activity context nothing is finished, and the application lookup also yields null,
    // so user data is left uncleared.
    val activity = context as? Activity
    activity?.finish()

    val application: SmartHelperApplication? =
        activity?.application as? SmartHelperApplication
    application?.clearUserData()
}
