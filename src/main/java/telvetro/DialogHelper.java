/*
 * Builds three alert dialogs that share the tip title and differ in message and button. The first
 * and third only dismiss themselves. The middle one also notifies a ConfirmListener, which lets
 * the caller restart scanning or take another action after the user acknowledges. Each method
 * shows its dialog immediately, so it needs a context that can host a window, such as an activity.
 */
package telvetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import com.caldelio.Smarthelper.R;

public class DialogHelper {

    /**
     * Callback invoked from the confirm dialog's button. showConfirm also accepts null, in which
     * case the button only dismisses the dialog.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public void showAlert(Context context) {
	// The builder is created, configured and shown in one chain, so no dialog reference is kept
	// and the caller cannot close it later.
	new AlertDialog.Builder(context)
		.setTitle(R.string.title_dialog_tip)
		.setMessage(R.string.message_qr_not_found_in_image)
		.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface _dlg, int _btnid) {
			_dlg.dismiss();
		    }
		}).show();
    }

    public void showConfirm(Context context,final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_tip)
                .setMessage(R.string.message_qr_not_recognized_rescan)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface _dlg, int _btnid) {
                        _dlg.dismiss();
                        // The dialog is dismissed before the listener runs, so any dialog the
                        // listener opens is not stacked over this one.
                        if(null != listener){
                            listener.onConfirm();
                        }
                    }
                }).show();
    }

    //展示信息
    public void showInfo(Context context){
       new AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_tip)
                .setMessage(R.string.message_allow_camera_in_settings)
                .setPositiveButton(R.string.text_got_it, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface _dlg, int _btnid) {
                        _dlg.dismiss();
                    }
                }).show();
    }
}
