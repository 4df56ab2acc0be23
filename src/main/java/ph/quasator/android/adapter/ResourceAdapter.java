/*
 * Feeds a list view with resource category rows, each showing an icon and a name, in the exact
 * order of the given list. The icon is chosen by comparing the resource name with four label
 * strings from the app's resources. Those strings, the drawables and the inflater all come through
 * the application context held in a field. Nothing sorts or filters the rows.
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
import ph.quasator.android.model.UserResource;

public class ResourceAdapter extends BaseAdapter {
    /**
     * Application context, used for label strings, drawables and the inflater service.
     */
    private final Context context = AppBase.getAppContext();
    private final LayoutInflater layoutInflater;
    /**
     * Held as given; the adapter never reorders or copies it.
     */
    private final List<UserResource> resourceList;

    public ResourceAdapter(List<UserResource> resourceList) {
        this.resourceList = resourceList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return resourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, and it stays steady while the caller leaves the list
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserResource resources = resourceList.get(position);

        if (convertView == null) {
            // Inflating with a null parent skips the XML root's layout parameters.
            convertView = layoutInflater.inflate(R.layout.item_resources_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recolored on every bind because recycled rows may carry the other parity's color.
        if (position%2 == 0) {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_even));
        } else {
            convertView.setBackgroundColor(AppBase.getAppContext().getResources().getColor(R.color.row_odd));
        }

        // The count view is hidden on every bind, so the layout's count text never shows in this
        // list.
        viewHolder.resourcesCountText.setVisibility(View.GONE);
        // The name must equal a label string exactly. A name matching none shows no image, and a
        // null name throws here.
        if (resources.getName().equals(context.getString(R.string.label_document))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_documents));
        } else if (resources.getName().equals(context.getString(R.string.label_image))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_photo));
        } else if (resources.getName().equals(context.getString(R.string.label_video))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video));
        } else if (resources.getName().equals(context.getString(R.string.label_audio))) {
            viewHolder.resourcesImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_recorded));
        } else {
            // Clearing the image matters for recycled rows, which would otherwise keep a previous
            // resource's icon.
            viewHolder.resourcesImage.setImageDrawable(null);
        }

        // The name is shown as is, so a row whose name matched a label displays that same label
        // text.
        viewHolder.resourcesNameText.setText(resources.getName());

        return convertView;
    }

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
