/*
 * Builds and shows platform alert dialogs and routes their buttons to small listener interfaces.
 * Both two-button entry points go through the private show, which maps OK to clickOk, and maps
 * both the cancel button and a dialog cancel (a back press or a tap outside, when cancelable) to
 * clickCancel. The public show builds a three-button variant whose title and neutral button are
 * optional.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * OK / cancel dialogs: the listener hears which button closed the dialog (a back press or a tap
 * outside counts as cancel).
 */
public final class AlertDialogHelper {

    /**
     * Listener of the two-button dialogs; clickCancel can come either from the cancel button or
     * from the dialog being cancelled.
     */
    public interface ConfirmListener {
        void clickOk();

        void clickCancel();
    }

    /** Listener of the three-button dialog: OK, cancel and the middle (neutral) button. */
    public interface OnDialogClickListener {
        void clickOk();

        void clickCancel();

        void clickNeutral();
    }

    private AlertDialogHelper() {
    }

    /** A null listener gives a plain message dialog. */
    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, boolean cancelable, ConfirmListener listener) {
        // The OK button uses the platform's OK label, and the caller decides whether a back press
        // or an outside tap may close the dialog.
        return show(context, titleRes, messageRes, android.R.string.ok, cancelable, listener);
    }

    /**
     * A confirm dialog is always cancelable, so back presses and outside taps reach clickCancel.
     */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int okRes, ConfirmListener listener) {
        return show(context, titleRes, messageRes, okRes, true, listener);
    }

    /**
     * Every callback here checks the listener for null, so the buttons still close the dialog when
     * no one listens.
     */
    private static AlertDialog show(Context context, int titleRes, int messageRes, int okRes, boolean cancelable, final ConfirmListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.clickOk();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.clickCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This is needed alongside the negative button, because a cancelled dialog
                        // reports no button click; without it, back presses would go unheard.
                        if (listener != null) {
                            listener.clickCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * A dialog whose buttons carry the given labels; 0 leaves out the title or the neutral button.
     */
    public static AlertDialog show(Context context, int titleRes, int okRes, int cancelRes, int neutralRes, final OnDialogClickListener listener) {
        // Here the listener is called without a null check and must be given; setCancelable is
        // never called, so the builder's default leaves the dialog cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.clickOk();
                    }
                })
                .setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.clickCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.clickCancel();
                    }
                });
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // A zero resource id skips the neutral button, which gives a two-button dialog whose
        // clickNeutral never fires.
        if (neutralRes != 0) {
            builder.setNeutralButton(neutralRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.clickNeutral();
                }
            });
        }
        return builder.show();
    }
}
