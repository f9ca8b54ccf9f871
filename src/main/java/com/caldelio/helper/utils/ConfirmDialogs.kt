/*
 * Shows a custom three-button dialog from any Activity. The caller supplies the message and the
 * continue and new labels, while cancel uses a fixed string. Continue and new each run their
 * callback first and then dismiss, and cancel only dismisses.
 */
package com.caldelio.helper.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.caldelio.Smarthelper.R

fun Activity.showConfirmDialog(
    message: String,
    continueText: String,
    newText: String,
    continueCallback: () -> Unit,
    newCallback: () -> Unit
) {
    val dialogView = LayoutInflater.from(this).inflate(R.layout.continue_or_new, null)

    // The !! makes a missing id in continue_or_new fail at once with a NullPointerException.
    val messageTv = dialogView.findViewById<TextView>(R.id.message)!!
    val btnContinue = dialogView.findViewById<TextView>(R.id.btn_continue)!!
    val btnNew = dialogView.findViewById<TextView>(R.id.btn_new)!!
    val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)!!

    messageTv.text = message
    btnContinue.text = continueText
    btnNew.text = newText
    btnCancel.text = getString(R.string.dialog_cancel)

    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogView)
        // The back key can dismiss the dialog, but a tap outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    dialog.window?.let { window ->
        window.setBackgroundDrawable(ColorDrawable(0))
        // The dialog is 75% of the screen width, so 1080 px gives 810.
        val width = (window.context.resources.displayMetrics.widthPixels * 0.75).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }

    btnContinue.setOnClickListener {
        continueCallback()
        dialog.dismiss()
    }

    btnNew.setOnClickListener {
        newCallback()
        dialog.dismiss()
    }

    btnCancel.setOnClickListener {
        dialog.dismiss()
    }

    dialog.show()
}
