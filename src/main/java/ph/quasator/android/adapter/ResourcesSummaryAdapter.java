/*
 * Adapts a list of UserResourcesSummary rows for an AdapterView. Each row shows an icon chosen by
 * matching the summary's name against localized labels, along with the count and the name, on
 * alternating background colours. getView inflates a row only when no recycled view is passed in,
 * and caches that row's child views in a ViewHolder stored as the view's tag.
 */
package ph.quasator.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserResourcesSummary;

public class ResourcesSummaryAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Kept as passed in, not copied, so getCount and getView see any later changes the caller
     * makes to this list.
     */
    private final List<UserResourcesSummary> resourcesList;

    private final LayoutInflater layoutInflater;

    /**
     * The context comes from AppBase rather than a parameter, and the inflater and every string
     * and drawable lookup use it.
     */
    public ResourcesSummaryAdapter(List<UserResourcesSummary> resourcesList) {
        this.context = AppBase.getAppContext();
        this.resourcesList = resourcesList;

        this.layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resourcesList.size();
    }

    @Override
    public Object getItem(int position) {
        return resourcesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stays tied to a row only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;
        UserResourcesSummary resources = resourcesList.get(position);

        // A null convertView means no recycled row is available, so one is inflated and given a
        // ViewHolder; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_resources_row, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The background is set on every call because a recycled view keeps the colour of the row
        // it last showed; positions 0, 2, 4 get row_even and 1, 3, 5 get row_odd.
        if (position % 2 == 0) {
            view.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even)); // ROW COLOR ONE
        } else {
            view.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd)); // ROW COLOR TWO
        }

        // DISPLAY IMAGE BASED ON THE RESOURCE NAME
        if (resources.getName().equals(context.getString(R.string.label_document))) {
            // Matching is exact and case-sensitive against the label strings as resolved for the
            // current locale.
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_documents));
        } else if (resources.getName().equals(context.getString(R.string.label_image))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_photo));
        } else if (resources.getName().equals(context.getString(R.string.label_video))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video));
        } else if (resources.getName().equals(context.getString(R.string.label_audio))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_recorded));
        } else {
            // Clearing the drawable matters for recycled rows, which would otherwise keep the
            // previous row's icon.
            viewHolder.resourcesImage.setImageDrawable(null);
        }

        viewHolder.resourcesCountText.setText(resources.getCount());
        viewHolder.resourcesNameText.setText(resources.getName());

        return view;
    }

    /**
     * Holds the three child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {

        public final ImageView resourcesImage;

        public final TextView resourcesCountText;
        public final TextView resourcesNameText;

        public ViewHolder(View base) {

            resourcesImage = base.findViewById(R.id.resourcesImage);
            resourcesCountText = base.findViewById(R.id.resourcesCountText);
            resourcesNameText = base.findViewById(R.id.resourcesNameText);

        }
    }
}
