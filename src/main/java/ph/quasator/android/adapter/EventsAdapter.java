/*
 * Shows events as rows with a name and a day range, ordered by start date, and lets a search
 * narrow them by name. The constructor sorts the given list in place and then computes offset from
 * the sorted order, so those two calls must run in that order. Each filter run scans the full
 * sorted list and publishes the matches as the shown rows. It also tells the listener whether any
 * rows are left.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.util.data.StringHelper;

/**
 * Adapter for events that can be searched by name. The events come unordered from a map, so the
 * constructor sorts them by start date, and offset points at the first event that has not ended.
 */
public class EventsAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater layoutInflater;
    private final FilterResultsListener filterListener;
    private ValueFilter valueFilter;
    /**
     * Rows currently shown; each published filter result replaces it.
     */
    private List<UserEvent> eventList;
    private final List<UserEvent> filteredEventList;

    /**
     * Index in the full sorted list of the first event that has not ended. It is set once here and
     * filtering does not recompute it, so it counts positions in the unfiltered order.
     */
    public int offset;

    public EventsAdapter(List<UserEvent> eventList, FilterResultsListener filterListener) {
        // As in MeetingsAdapter, filteredEventList stays the full source every search scans.
        this.eventList = eventList;
        this.filterListener = filterListener;
        this.filteredEventList = eventList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorting must come first, because findOffset returns the first matching index in list
        // order.
        sort();
        offset = findOffset();
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserEvent event = eventList.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_events_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions, starting with 0, get the even colour.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        viewHolder.eventNameText.setText(event.getName());
        // Events show only days, formatted by getEventDates.
        viewHolder.eventDateText.setText(StringHelper.getEventDates(event.getDateFrom(), event.getDateTo()));

        return convertView;
    }

    private class ViewHolder {
        public final TextView eventNameText;
        public final TextView eventDateText;

        public ViewHolder(View base) {
            eventNameText = base.findViewById(R.id.eventNameText);
            eventDateText = base.findViewById(R.id.eventDateText);
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<UserEvent> filterList = new ArrayList<>();
                for (UserEvent event : filteredEventList) {
                    // Case-insensitive substring match: "sum" keeps an event named "Annual
                    // Summit".
                    if (event.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(event);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query shows the full sorted list again.
                results.count = filteredEventList.size();
                results.values = filteredEventList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread with what performFiltering returned.
            eventList = (List<UserEvent>) results.values;

            // Lets the screen switch between the list and its empty state.
            if (eventList.isEmpty()) {
                filterListener.onListEmpty();
            } else {
                filterListener.onHasData();
            }

            notifyDataSetChanged();
        }
    }

    // Earliest start first; unparsable dates compare as equal
    private void sort() {
        // Sorts in place, so the caller's list is reordered too.
        Collections.sort(eventList, new Comparator<UserEvent>() {
            @Override
            public int compare(UserEvent lhs, UserEvent rhs) {
                try {
                    return StringHelper.getDate(lhs.getDateFrom()).compareTo(StringHelper.getDate(rhs.getDateFrom()));
                } catch (ParseException e) {
                    return 0;
                }
            }
        });
    }

    // The first event ending today or later; 0 when every event is over or a date is unreadable.
    private int findOffset() {
        // Today at midnight, so an event ending at any time today still counts as not over.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < eventList.size(); i++) {
            try {
                Date dateTo = StringHelper.getDate(eventList.get(i).getDateTo());
                // Not before midnight means the event ends today or later. With the sorted events
                // ending on 1, 10 and 20 March and today being 10 March, 1 March is before and 10
                // March is not, so offset is 1.
                if (!dateTo.before(today.getTime())) {
                    return i;
                }
            } catch (ParseException e) {
                return 0;
            }
        }
        // Also 0 for an empty list.
        return 0;
    }
}
