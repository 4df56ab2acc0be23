/*
 * Feeds a list view with exchange rows showing the created date, created time and subject, kept
 * sorted newest first by creation day. The constructor sorts the given list in place and holds
 * that same list object both as the shown list and as the source that filtering scans. A query
 * runs ValueFilter, which collects case-insensitive subject matches off the UI thread. It then
 * swaps them in as the shown list, re-sorts, tells the FilterResultsListener whether anything
 * matched and asks the view to redraw.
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
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.util.data.StringHelper;

public class ExchangeAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater layoutInflater;
    private final FilterResultsListener filterListener;
    private ValueFilter valueFilter;
    /**
     * Rows currently shown, read by getCount, getItem and getView; it starts as the constructor's
     * list and is replaced by each filter result.
     */
    private List<UserExchange> exchangeList;
    /**
     * Full list every query is matched against; it is the constructor argument itself, so a sort
     * made while it is shown reorders this source too.
     */
    private final List<UserExchange> filteredExchangeList;

    public ExchangeAdapter(List<UserExchange> exchangeList, FilterResultsListener filterListener) {
        this.exchangeList = exchangeList;
        this.filterListener = filterListener;
        this.filteredExchangeList = exchangeList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorts the caller's list in place, since the adapter makes no copy.
        sort();
    }

    @Override
    public int getCount() {
        return exchangeList.size();
    }

    @Override
    public Object getItem(int position) {
        return exchangeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids shift whenever filtering or sorting changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserExchange exchange = exchangeList.get(position);

        // A null convertView means no recycled row is available, so one is inflated and its
        // ViewHolder is stored as the tag; later recycles then skip the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_exchange_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only on inflation, because a recycled row may have sat at a
        // position of the other parity.
        if (position%2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        // An unparsable creation string shows "-" instead of failing the whole row; the time field
        // below falls back the same way, independently.
        try {
            viewHolder.createdDateText.setText(StringHelper.formatMeetingDate(exchange.getCreatedAt()));
        } catch (ParseException e) {
            viewHolder.createdDateText.setText("-");
        }

        try {
            viewHolder.createdTimeText.setText(StringHelper.formatMeetingTime(exchange.getCreatedAt()));
        } catch (ParseException e) {
            viewHolder.createdTimeText.setText("-");
        }

        viewHolder.subjectText.setText(exchange.getSubject());

        return convertView;
    }

    private class ViewHolder{
        public final TextView createdDateText;
        public final TextView createdTimeText;
        public final TextView subjectText;

        public ViewHolder(View base) {
            createdDateText = base.findViewById(R.id.createdDateText);
            createdTimeText = base.findViewById(R.id.createdTimeText);
            subjectText = base.findViewById(R.id.subjectText);
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query yields the full source list itself rather than a copy, which
            // restores every row.
            if (constraint != null && constraint.length() > 0) {
                List<UserExchange> filterList = new ArrayList<>();
                for (int i = 0; i < filteredExchangeList.size(); i++) {
                    // Case-insensitive substring match on the subject, so "trade" keeps
                    // "Cross-border Trade rules"; a null subject throws here.
                    if (filteredExchangeList.get(i).getSubject().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(filteredExchangeList.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredExchangeList.size();
                results.values = filteredExchangeList;
            }

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            exchangeList = (ArrayList<UserExchange>) results.values;
            // Sorted here, on the UI thread that reads the shown list.
            sort();

            // The listener is told after every filter pass, so the host can toggle an empty-state
            // view with each query.
            if (exchangeList.isEmpty()) {
                filterListener.onListEmpty();
            } else {
                filterListener.onHasData();
            }

            notifyDataSetChanged();
        }
    }

    // Newest first; unparsable dates compare as equal
    private void sort() {
        // Collections.sort is stable, so rows created on the same day compare as 0 and keep their
        // prior order, because the pattern has no time part. Worked case: if lhs parses to an
        // earlier day than rhs, dateSecond.compareTo(dateFirst) is positive, so lhs moves after
        // rhs.
        Collections.sort(exchangeList, new Comparator<UserExchange>() {
            @Override
            public int compare(UserExchange lhs, UserExchange rhs) {
                // A new SimpleDateFormat is built for each comparison; its pattern carries only
                // the weekday, month, day and year.
                DateFormat format = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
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
