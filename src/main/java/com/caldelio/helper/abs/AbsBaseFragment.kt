/*
 * Base fragment that, when created, opens the shared cache, loads the stored player from it and
 * builds a loading dialog, then offers helpers to show or hide that dialog with a string-resource
 * message.
 */
package com.caldelio.helper.abs

import android.os.Bundle
import android.support.v4.app.Fragment
import app.account.PlayerStore
import com.caldelio.Smarthelper.beans.Player
import com.caldelio.common.utils.LoadingDialog
import com.caldelio.common.utils.VooCache

abstract class AbsBaseFragment : Fragment() {
    var cache: VooCache? = null
    var player : Player? = null
    var progressDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cache = VooCache.get(context)
        // The player stays null when no cache was obtained.
        player = cache?.let { PlayerStore.loadFrom(it) }
        progressDialog = LoadingDialog(context)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    fun showProgressDialog(messageId: Int) {
        progressDialog?.message = getString(messageId)
        progressDialog?.show()
    }

    fun dismissProgressDialog() {
        // Only a dialog that is currently showing is dismissed, so calling this before onCreate or
        // twice does nothing.
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog?.dismiss()
    }
}
