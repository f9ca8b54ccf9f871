/*
 * On a long press of a match row, shows a dialog whose content is a ListView of the operation
 * strings. Taps on that list go to DeleteOptionListener, which gets this listener so it can reach
 * the adapter and the captured match index. Returning true marks the long press as handled, so no
 * click follows it.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.scorecard3.StatsAdapter;
import com.caldelio.Smarthelper.R;

public class MatchLongClickListener implements View.OnLongClickListener {

    public final MainPageAdapter adapter;
    public final int position;

    public MatchLongClickListener(MainPageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ListView dialogLV = new ListView(adapter.fragment.getActivity());
        String[] delete_options = adapter.fragment.getResources().getStringArray(R.array.career_opreation);
        StatsAdapter dialogStatsAdapter = new StatsAdapter(adapter.fragment.getActivity(), delete_options);

        //setLayoutParams
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                -1, -2);
        dialogLV.setLayoutParams(param);
        dialogLV.setAdapter(dialogStatsAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
        builder.setCancelable(true);
        // The dialog is created before the item listener is attached so that the listener can
        // dismiss it.
        final AlertDialog dialog = builder.create();
        dialogLV.setOnItemClickListener(new DeleteOptionListener(MatchLongClickListener.this, dialog));

        dialog.setView(dialogLV);
        dialog.show();
        return true;
    }
}
