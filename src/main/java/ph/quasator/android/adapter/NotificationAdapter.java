/*
 * Feeds a list view with notification rows showing each message and its formatted date, newest
 * first. Unlike the other filtering adapters here, it takes its data from the DataProvider
 * singleton rather than from a constructor argument. The list object returned is sorted in place
 * and held as both the shown list and the filter source. ValueFilter keeps messages that contain
 * the query, ignoring case, and publishResults swaps them in, re-sorts, informs the
 * FilterResultsListener and refreshes.
 */
package ph.quasator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserNotification;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class NotificationAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater layoutInflater;
    private final FilterResultsListener filterListener;
    private ValueFilter valueFilter;
    /**
     * Shown rows; starts as the provider's list and is replaced on each filter pass.
     */
    private List<UserNotification> notificationList;
    /**
     * Source every query scans; it is the object getUserNotificationList returned, so each sort
     * applied while it is shown reorders that object.
     */
    private final List<UserNotification> filteredNotificationList;

    public NotificationAdapter(FilterResultsListener filterListener) {
        notificationList = DataProvider.getInstance().getUserNotificationList();
        this.filterListener = filterListener;
        this.filteredNotificationList = notificationList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorts whatever list object the provider handed back, in place; this adapter makes no
        // copy.
        sort();
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift with filtering and sorting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserNotification notification = notificationList.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_notifications_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recolored on every bind because a recycled row may hold the other parity's color.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        viewHolder.messageText.setText(notification.getMessage());

        try {
            // Display parsing uses the raw pattern from Constants, which is separate from the
            // literal pattern the sort uses; a string that fails here shows "-" while the rest of
            // the row still renders.
            viewHolder.messageDateText.setText(StringHelper.formatMeetingDate(notification.getCreatedAt(), Constants.RAW_NOTIFICATION_DATE_FORMAT));
        } catch (ParseException e) {
            viewHolder.messageDateText.setText("-");
        }

        return convertView;
    }

    private class ViewHolder {
        public final TextView messageText;
        public final TextView messageDateText;

        public ViewHolder(View base) {
            messageText = base.findViewById(R.id.messageText);
            messageDateText = base.findViewById(R.id.messageDateText);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused on later calls.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // For a null or empty query the whole source list is returned as is, which restores
            // every notification.
            if (constraint != null && constraint.length() > 0) {
                List<UserNotification> filterList = new ArrayList<>();
                for (int i = 0; i < filteredNotificationList.size(); i++) {
                    // Case-insensitive substring test on the message, so "meet" keeps "Meeting
                    // moved to hall B"; a null message throws.
                    if (filteredNotificationList.get(i).getMessage().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(filteredNotificationList.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredNotificationList.size();
                results.values = filteredNotificationList;
            }

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notificationList = (ArrayList<UserNotification>) results.values;
            // Sorted here, on the UI thread that reads the shown list.
            sort();

            // Reported after every pass so the host can switch to an empty state.
            if (notificationList.isEmpty()) {
                filterListener.onListEmpty();
            } else {
                filterListener.onHasData();
            }

            notifyDataSetChanged();
        }
    }

    // Newest first; unparsable dates compare as equal
    private void sort() {
        // Descending: when lhs parses to an earlier instant, dateSecond.compareTo(dateFirst) is
        // positive and lhs moves after rhs. Pairs that compare as 0 keep their prior order,
        // because Collections.sort is stable.
        Collections.sort(notificationList, new Comparator<UserNotification>() {
            @Override
            public int compare(UserNotification lhs, UserNotification rhs) {
                // The pattern reaches down to seconds, so notifications from the same day still
                // order by time, unlike the day-only comparison used for exchanges.
                DateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
                int result = 0;
                try {
                    Date dateFirst = format.parse(lhs.getCreatedAt());
                    Date dateSecond = format.parse(rhs.getCreatedAt());
                    result = dateSecond.compareTo(dateFirst);
                } catch (ParseException e) {
                    result = 0;
                }

                return result;
            }
        });
    }
}
