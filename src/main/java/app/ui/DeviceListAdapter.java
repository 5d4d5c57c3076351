/*
 * List adapter that shows device entries stored as space-separated strings, using a view holder so
 * inflated rows are reused. The first two tokens of each item form the name line and the third
 * token is the address line.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenletia.officealive.R;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    /**
     * Assigned directly by callers; getCount treats null as an empty list.
     */
    public List<String> items;
    public LayoutInflater inflater;
    public static final class DeviceViewHolder {
        public TextView nameText;
        public TextView addressText;
    }
    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    @Override
    public final int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DeviceViewHolder holder;
        // New rows are inflated and their holder is stored as the view's tag. Recycled rows read
        // the holder back from the tag, so the view lookups run once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_device, null);
            holder = new DeviceViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.addressText = (TextView) view.findViewById(R.id.tv_address);
            Button btnPair = (Button) view.findViewById(R.id.btn_pair);
            Button btnConnect = (Button) view.findViewById(R.id.btn_connect);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
        }

        // Example: "Door A 00:11:22" shows "Door A" as the name and "00:11:22" as the address. An
        // entry with fewer than three tokens leaves the recycled row's earlier text in place.
        String[] deviceInfo = items.get(position).split(" ");
        if (deviceInfo != null && deviceInfo.length >= 3) {
            holder.nameText.setText(deviceInfo[0] + " " + deviceInfo[1]);
            holder.addressText.setText(deviceInfo[2]);
        }
        return view;
    }
}
