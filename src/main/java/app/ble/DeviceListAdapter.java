/*
 * Binds a list of DeviceItem rows to inflated list-item views. getView reuses recycled row views
 * through a ViewHolder kept in each view's tag. It then sets the name from the device alias, swaps
 * the status text for a spinner while connecting, and shows a percentage only for connected rows
 * with non-empty progress. The adapter reads the caller's list directly, so edits to it appear
 * only once the rows are redrawn.
 */
package app.ble;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    public Context context;
    /**
     * Stored by reference, not copied, so the list's owner can change rows in place.
     */
    public List<DeviceItem> items;

    public DeviceListAdapter(List<DeviceItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public DeviceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the device if rows
        // are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a new row is inflated; a recycled row brings its
        // holder along in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tool_device, parent, false);
            holder = new ViewHolder();
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            holder.statusView = ((TextView) convertView.findViewById(R.id.status));
            holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.progress_bar));
            holder.progressLayout = ((LinearLayout) convertView.findViewById(R.id.progress_layout));
            holder.progressText = ((TextView) convertView.findViewById(R.id.txt_progress));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothInformation bluetoothInformation = items.get(position).bluetoothInfo;
        boolean connected = items.get(position).connected;
        boolean connecting = items.get(position).connecting;
        String progress = items.get(position).progress;
        // bluetoothInfo must be non-null here, or reading its alias throws; the alias itself may
        // be null.
        String aliasName = bluetoothInformation.aliasName;

        // A null or empty alias both leave the name blank.
        if ((aliasName != null) && (aliasName.length() > 0)) {
            holder.nameView.setText(aliasName);
        } else {
            holder.nameView.setText("");
        }
        // While connecting, the spinner takes the place of the status text, although the code
        // below still sets that hidden text.
        if (connecting) {
            holder.statusView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        if (connected) {
            holder.statusView.setText(R.string.connected);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.red_hot));
            // Progress shows only for connected rows with non-empty text; for example, progress
            // "42" displays as 42%.
            if (!"".equals(progress)) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressText.setText(progress + "%");
            } else {
                holder.progressLayout.setVisibility(View.GONE);
            }
        } else {
            // Disconnected rows always hide progress, even if an old value is still in the item.
            holder.statusView.setText(R.string.connect);
            holder.statusView.setTextColor(Color.BLACK);

            holder.progressLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cache of one row's child views, stored as the row view's tag.
     */
    public class ViewHolder {
        public TextView nameView;
        public ProgressBar progressBar;
        public TextView progressText;
        public LinearLayout progressLayout;
        public TextView statusView;
    }
}
