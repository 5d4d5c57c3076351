/*
 * Acts as the adapter for a list view over LogItem rows. The count and every row are read straight
 * from the list handed in, which is kept rather than copied, so the caller's later changes show
 * once the view is refreshed.
 */
package log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The log screen's rows: the time on the first line, both messages below it. */
public final class LogAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final ArrayList<LogItem> items;

    public LogAdapter(Context context, ArrayList<LogItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row handed back by the list is reused instead of inflated again; every row uses the
        // same built-in two-line layout.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        LogItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.sendTime);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.message1 + "\n" + item.message2);
        return view;
    }
}
