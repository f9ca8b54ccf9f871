/*
 * Handles a tap in the option list shown after a long press on a match row. It closes the dialog
 * and, for the first option, sends a remove request for that match and the current player, with
 * DeleteResultCallback handling the reply.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.api.RemoveMatchTask;

public class DeleteOptionListener implements AdapterView.OnItemClickListener {

    public final AlertDialog dialog;
    public final MatchLongClickListener outer;

    public DeleteOptionListener(MatchLongClickListener outer, AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // Only position 0 acts; a tap on any other option just closes the dialog.
        switch (position) {
            case 0:
                // 删除
                RemoveMatchTask removeMatchTask = RemoveMatchTask.getInstance();
                // The match id is read from the adapter's current list at the index captured when
                // the long-press listener was created.
                removeMatchTask.getMessage(outer.adapter.fragment.getActivity(), new DeleteResultCallback(DeleteOptionListener.this),
                        outer.adapter.matches.get(outer.position).Id, outer.adapter.fragment.player.Id);
                break;
        }
    }
}
