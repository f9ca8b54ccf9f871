package telvetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The int arguments are string resource ids handed to AlertDialog.Builder.
 */
public class DialogHelper {

    public interface ConfirmListener {
        void onConfirm();
    }

    public void showAlert(Context context) {
	new AlertDialog.Builder(context)
		.setTitle(2131821566)
		.setMessage(2131821563)
		.setPositiveButton(2131821557, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface _dlg, int _btnid) {
			_dlg.dismiss();
		    }
		}).show();
    }

    /**
     * onConfirm runs after dismissal, only from the positive button. Cancelling with back never
     * calls it. listener may be null.
     */
    public void showConfirm(Context context,final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(2131821566)
                .setMessage(2131821564)
                .setPositiveButton(2131821557, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface _dlg, int _btnid) {
                        _dlg.dismiss();
                        if(null != listener){
                            listener.onConfirm();
                        }
                    }
                }).show();
    }

    //展示信息
    public void showInfo(Context context){
       new AlertDialog.Builder(context)
                .setTitle(2131821566)
                .setMessage(2131821561)
                .setPositiveButton(2131821569, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface _dlg, int _btnid) {
                        _dlg.dismiss();
                    }
                }).show();
    }
}
