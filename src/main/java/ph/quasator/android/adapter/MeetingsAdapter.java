/*
 * Feeds a list view with meeting rows showing each meeting's name and its date range, sorted by
 * start date ascending. The constructor sorts the given list in place and holds it both as the
 * shown list and as the source for filtering. ValueFilter matches names case-insensitively against
 * the query on a worker thread. On the UI thread it then swaps in the matches, re-sorts them,
 * reports empty or non-empty to the FilterResultsListener and refreshes the view.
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
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.StringHelper;

public class MeetingsAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater layoutInflater;
    private final FilterResultsListener filterListener;
    private ValueFilter valueFilter;
    /**
     * Rows currently shown; each filter result replaces it, and getCount, getItem and getView all
     * read it.
     */
    private List<UserMeeting> meetingList;
    /**
     * Every meeting that queries are matched against; it is the constructor's list itself, so
     * sorting it while it is shown reorders this source too.
     */
    private final List<UserMeeting> filteredMeetingList;

    public MeetingsAdapter(List<UserMeeting> meetingList, FilterResultsListener filterListener) {
        this.meetingList = meetingList;
        this.filterListener = filterListener;
        this.filteredMeetingList = meetingList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorts the caller's list in place, since no copy is taken.
        sort();
    }

    @Override
    public int getCount() {
        return meetingList.size();
    }

    @Override
    public Object getItem(int position) {
        return meetingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift after each filter or sort.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserMeeting meeting = meetingList.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_meetings_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recolored on every bind, since a recycled row may carry the other parity's color.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        viewHolder.meetingNameText.setText(meeting.getName());
        // The raw start and end strings go to the helper together, and the row shows the single
        // text it builds from them.
        viewHolder.meetingDateText.setText(StringHelper.getMeetingDates(meeting.getDateFrom(), meeting.getDateTo()));


        return convertView;
    }

    private class ViewHolder {
        public final TextView meetingNameText;
        public final TextView meetingDateText;

        public ViewHolder(View base) {
            meetingNameText = base.findViewById(R.id.meetingNameText);
            meetingDateText = base.findViewById(R.id.meetingDateText);
        }
    }

    @Override
    public Filter getFilter() {
        // Built lazily once, then shared by every getFilter caller.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list object itself, which restores all
            // meetings.
            if (constraint != null && constraint.length() > 0) {
                List<UserMeeting> filterList = new ArrayList<>();
                for (int i = 0; i < filteredMeetingList.size(); i++) {
                    // Case-insensitive contains on the name, so a query of "summit" keeps "Leaders
                    // Summit"; a null name throws.
                    if (filteredMeetingList.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(filteredMeetingList.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredMeetingList.size();
                results.values = filteredMeetingList;
            }

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            meetingList = (ArrayList<UserMeeting>) results.values;
            // Sorted here, on the UI thread that reads the shown list.
            sort();

            // Fires after every pass, so the host can switch between the list and an empty state.
            if (meetingList.isEmpty()) {
                filterListener.onListEmpty();
            } else {
                filterListener.onHasData();
            }

            notifyDataSetChanged();
        }
    }

    // Earliest start first; unparsable dates compare as equal
    private void sort() {
        // Only getDateFrom is compared, so the end date plays no part. Worked case: if lhs starts
        // a day before rhs, dateFirst.compareTo(dateSecond) is negative and lhs comes first. Pairs
        // comparing as 0 keep their prior order, because Collections.sort is stable.
        Collections.sort(meetingList, new Comparator<UserMeeting>() {
            @Override
            public int compare(UserMeeting lhs, UserMeeting rhs) {
                // The raw pattern is read from Constants; a start string that does not fit it
                // raises the ParseException caught below.
                DateFormat format = new SimpleDateFormat(Constants.RAW_MEETING_DATE_FORMAT, Locale.ENGLISH);
                int result = 0;
                try {
                    Date dateFirst = format.parse(lhs.getDateFrom());
                    Date dateSecond = format.parse(rhs.getDateFrom());
                    result = dateFirst.compareTo(dateSecond);
                } catch (ParseException e) {
                    result = 0;
                }

                return result;
            }
        });
    }
}
