/*
 * Feeds a list view with forum comment rows showing the poster, an optional economy, the created
 * date and time, and the message. The constructor sorts the given list in place, oldest first by
 * creation day, and keeps that list object. Nothing filters the rows, so the order fixed at
 * construction is the order shown. Each getView call recycles a row through its ViewHolder and
 * rewrites every field, so no value from an earlier comment lingers.
 */
package ph.quasator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserComment;
import ph.quasator.android.util.data.StringHelper;

public class ForumAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy; the constructor's sort reorders it for the caller as
     * well.
     */
    private final List<UserComment> commentList;
    private final LayoutInflater layoutInflater;

    public ForumAdapter(List<UserComment> commentList) {
        this.commentList = commentList;
        layoutInflater = (LayoutInflater) AppBase.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Oldest first; unparsable dates compare as equal
        Collections.sort(this.commentList, new Comparator<UserComment>() {
            @Override
            public int compare(UserComment lhs, UserComment rhs) {
                // Ascending order: if lhs parses to an earlier day,
                // dateFirst.compareTo(dateSecond) is negative and lhs stays ahead. The pattern
                // stops at the year, so comments from the same day compare as 0, and the stable
                // sort keeps their incoming order.
                DateFormat format = new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH);
                int result = 0;
                try {
                    Date dateFirst = format.parse(lhs.getCreatedAt());
                    Date dateSecond = format.parse(rhs.getCreatedAt());
                    result = dateFirst.compareTo(dateSecond);
                } catch (ParseException e) {
                    result = 0;
                }

                return result;
            }
        });
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, which holds steady because the adapter itself never reorders
        // the list after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserComment comment = commentList.get(position);

        if (convertView == null) {
            // Inflating with a null parent means the row's root layout parameters from the XML are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.item_comment_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recolored on every bind because a recycled row may come from a position of the other
        // parity.
        if (position%2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        viewHolder.postedByText.setText(comment.getPostedBy());

        // Null and empty strings both count as no economy.
        if (comment.getEconomyRepresented() != null && !comment.getEconomyRepresented().isEmpty()) {
            viewHolder.economyRepresentedText.setVisibility(View.VISIBLE);
            viewHolder.economyRepresentedText.setText(comment.getEconomyRepresented());
        } else {
            // GONE must be set explicitly, because a recycled row may still be visible from an
            // earlier comment; the placeholder text is set but stays hidden while the view is
            // gone.
            viewHolder.economyRepresentedText.setVisibility(View.GONE);
            viewHolder.economyRepresentedText.setText("No economy represented");
        }

        // Date and time are formatted separately, and each falls back to "-" when the creation
        // string cannot be parsed.
        try {
            viewHolder.createdDateText.setText(StringHelper.formatMeetingDate(comment.getCreatedAt()));
        } catch (ParseException e) {
            viewHolder.createdDateText.setText("-");
        }

        try {
            viewHolder.createdTimeText.setText(StringHelper.formatMeetingTime(comment.getCreatedAt()));
        } catch (ParseException e) {
            viewHolder.createdTimeText.setText("-");
        }

        viewHolder.messageText.setText(comment.getMessage());

        return convertView;
    }

    private class ViewHolder {
        public final TextView postedByText;
        public final TextView economyRepresentedText;
        public final TextView createdDateText;
        public final TextView createdTimeText;
        public final TextView messageText;

        public ViewHolder(View base) {
            postedByText = base.findViewById(R.id.postedByText);
            economyRepresentedText = base.findViewById(R.id.economyRepresentedText);
            createdDateText = base.findViewById(R.id.createdDateText);
            createdTimeText = base.findViewById(R.id.createdTimeText);
            messageText = base.findViewById(R.id.messageText);
        }
    }
}
