/*
 * Finishes an activity on a dialog button click, on a dialog cancel, or when run as a task. All
 * three paths go through run, so they end the activity the same way.
 */
package telvetro;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityAction implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,Runnable{

    public final Activity activity;

    public FinishActivityAction(Activity activity){
	this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface){
	run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i){
	run();
    }

    @Override
    public void run(){
	activity.finish();
    }
}
