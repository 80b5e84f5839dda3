/*
 * Fills each row of the given layout from one NotificationDetails, reusing a recycled view when
 * there is one.
 */
package in.lorberel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.lorberel.News.R;
import in.lorberel.model.NotificationDetails;

import java.util.List;

/**
 * Rows of stored notifications: title, description and whether it was opened. The row's item is
 * the tag of tv_open, where NotificationsActivity reads it.
 */
public class NotificationsListAdapter extends ArrayAdapter<NotificationDetails> {
    /**
     * The layout inflated for new rows. It must contain tv_title, tv_description and tv_open.
     */
    private final int mResource;

    public NotificationsListAdapter(Context context, int resource, List<NotificationDetails> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each field is set again on every call, so a recycled row never keeps the text or tag of
        // the item it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        NotificationDetails item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_title)).setText(item.getmTitle());
        ((TextView) row.findViewById(R.id.tv_description)).setText(item.getmDescription());
        TextView tvOpen = (TextView) row.findViewById(R.id.tv_open);
        // The label reflects the stored flag, so it changes only after the item is marked opened
        // and the list is redrawn.
        tvOpen.setText(item.ismIsOpened() ? "Opened" : "New");
        tvOpen.setTag(item);
        return row;
    }
}
