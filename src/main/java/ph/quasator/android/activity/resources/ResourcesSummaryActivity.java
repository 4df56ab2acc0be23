package ph.quasator.android.activity.resources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseDetailsActivity;
import ph.quasator.android.adapter.ResourcesSummaryAdapter;
import ph.quasator.android.fragment.resource.ResourceFragment;
import ph.quasator.android.fragment.resources.ResourcesSummaryPresenter;
import ph.quasator.android.fragment.resources.ResourcesSummaryPresenterImpl;
import ph.quasator.android.fragment.resources.ResourcesSummaryView;
import ph.quasator.android.model.UserResourcesSummary;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;

/**
 * Lists the resource categories of an event or meeting with their counts. The summaries were
 * loaded before this screen opened; a category opens its files in ResourceFragment.
 */
public class ResourcesSummaryActivity extends BaseDetailsActivity implements ResourcesSummaryView, AdapterView.OnItemClickListener {

    private ResourcesSummaryPresenter presenter;
    private ResourcesSummaryAdapter adapter;
    private boolean resourcesFlag;
    private String resourcesKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpDetails(R.layout.activity_resources_summary);
        presenter = new ResourcesSummaryPresenterImpl(this);

        // The flag is true for an event and false for a meeting; it is passed on unchanged.
        resourcesFlag = getIntent().getBooleanExtra(Constants.BUNDLE_RESOURCES_FLAG, false);
        resourcesKey = getIntent().getStringExtra(Constants.BUNDLE_RESOURCES_KEY);

        adapter = new ResourcesSummaryAdapter(DataProvider.getInstance().getUserResourcesSummaryList());
        ListView resourcesListView = findViewById(R.id.resourcesSummaryListView);
        resourcesListView.setAdapter(adapter);
        resourcesListView.setOnItemClickListener(this);
    }

    /**
     * Opens the resource categories of an event (isEvent true) or a meeting, once their summaries
     * are loaded.
     */
    public static void open(Context context, boolean isEvent, String id) {
        Intent intent = new Intent(context, ResourcesSummaryActivity.class);
        intent.putExtra(Constants.BUNDLE_RESOURCES_FLAG, isEvent);
        intent.putExtra(Constants.BUNDLE_RESOURCES_KEY, id);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserResourcesSummary summary = (UserResourcesSummary) adapter.getItem(position);
        ResourceFragment.newInstance(resourcesFlag, resourcesKey, summary)
                .show(getSupportFragmentManager(), "resources");
    }
}
