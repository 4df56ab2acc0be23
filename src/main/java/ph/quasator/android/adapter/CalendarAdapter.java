/*
 * Shows the calendar's events and meetings, ordered by start date, as rows with alternating
 * colours and a formatted date range. The constructor sorts the given list in place and keeps it
 * twice: once as the rows shown and once as the full source. Filtering scans the full source on a
 * worker thread. It then swaps the shown rows and tells the listener whether anything is left, so
 * the screen can show an empty state.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.data.StringHelper;

/**
 * Adapter for the calendar's events and meetings, sorted by start. The calendar filters it by a
 * day written as "EEE MMM dd", which every start date begins with; typed text also matches names.
 */
public class CalendarAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater layoutInflater;
    private final FilterResultsListener filterListener;
    private ValueFilter valueFilter;
    /**
     * Rows currently shown; each published filter result replaces it.
     */
    private List<UserFunction> functionList;
    /**
     * The full list from the constructor; every filter scans it, and an empty query shows it
     * again.
     */
    private final List<UserFunction> filteredFunctionList;

    public CalendarAdapter(List<UserFunction> functionList, FilterResultsListener filterListener) {
        this.functionList = functionList;
        this.filterListener = filterListener;
        // Both fields start as the same list object, so sorting it orders the shown rows and the
        // filter source alike.
        this.filteredFunctionList = functionList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sort();
    }

    @Override
    public int getCount() {
        return functionList.size();
    }

    @Override
    public Object getItem(int position) {
        return functionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when filtering changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserFunction function = functionList.get(position);

        if (convertView == null) {
            // Rows are inflated once and reused through the ViewHolder kept in their tag.
            convertView = layoutInflater.inflate(R.layout.item_calendar_row, null);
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

        viewHolder.functionNameText.setText(function.getName());
        // Meetings carry a time and events only a day, as in FunctionDetailsFragment.
        try {
            // The meeting format is tried first; an IndexOutOfBoundsException from it switches the
            // row to the event format.
            viewHolder.functionDateText.setText(StringHelper.getMeetingDates(function.getDateFrom(), function.getDateTo()));
        } catch (IndexOutOfBoundsException e) {
            viewHolder.functionDateText.setText(StringHelper.getEventDates(function.getDateFrom(), function.getDateTo()));
        }

        return convertView;
    }

    private class ViewHolder {
        public final TextView functionNameText;
        public final TextView functionDateText;

        public ViewHolder(View base) {
            functionNameText = base.findViewById(R.id.functionNameText);
            functionDateText = base.findViewById(R.id.functionDateText);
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
            // A null or empty query restores the full list.
            if (constraint != null && constraint.length() > 0) {
                String query = constraint.toString().toLowerCase();
                List<UserFunction> filterList = new ArrayList<>();
                for (UserFunction function : filteredFunctionList) {
                    // Matches on a date prefix or a name substring, both ignoring case: "tue mar
                    // 05" keeps any item whose start begins "Tue Mar 05", and "board" keeps any
                    // item whose name contains it.
                    if (function.getDateFrom().toLowerCase().startsWith(query)
                            || function.getName().toLowerCase().contains(query)) {
                        // The source is sorted, so the matches keep start order.
                        filterList.add(function);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredFunctionList.size();
                results.values = filteredFunctionList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread with what performFiltering returned.
            functionList = (List<UserFunction>) results.values;

            // Lets the screen switch between the list and its empty state.
            if (functionList.isEmpty()) {
                filterListener.onListEmpty();
            } else {
                filterListener.onHasData();
            }

            notifyDataSetChanged();
        }
    }

    // Earliest start first; unparsable dates compare as equal
    private void sort() {
        // Collections.sort reorders the caller's list in place.
        Collections.sort(functionList, new Comparator<UserFunction>() {
            @Override
            public int compare(UserFunction lhs, UserFunction rhs) {
                try {
                    return StringHelper.getDate(lhs.getDateFrom()).compareTo(StringHelper.getDate(rhs.getDateFrom()));
                } catch (ParseException e) {
                    return 0;
                }
            }
        });
    }
}
