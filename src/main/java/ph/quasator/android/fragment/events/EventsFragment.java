/*
 * Lists the user's events, loads them through an EventsPresenterImpl and filters them from search
 * text sent over LocalBroadcastManager. When the view is created, it shows events DataProvider
 * already holds, or else asks the presenter to load them. The presenter's callbacks drive a
 * progress dialog and switch between the list and an empty or error message. Changed search text
 * filters the adapter, and submitted text is saved as the last query, which is rebroadcast when
 * the activity is created. Tapping an event opens its meetings in a side container on tablets or
 * in MeetingsActivity otherwise; the host activity must implement FragmentInteractionListener.
 */
package ph.quasator.android.fragment.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.meetings.MeetingsActivity;
import ph.quasator.android.adapter.EventsAdapter;
import ph.quasator.android.adapter.FilterResultsListener;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

public class EventsFragment extends Fragment implements EventsView,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity, cast in onActivityCreated; used for the connectivity check and for showing
     * messages.
     */
    private BaseActivity parent;

    private ListView eventsListView;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first load starts; showProgressDialog relies on catching that.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until the first successful load, which is why the search receiver checks it before
     * filtering.
     */
    private EventsAdapter adapter;
    private EventsPresenter presenter;

    /**
     * The arguments bundle is empty; the fragment reads its data from DataProvider instead.
     */
    public static EventsFragment newInstance() {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filters the current adapter on each change of search text while the fragment is resumed; the
     * adapter then reports back through filterListener.
     */
    private final BroadcastReceiver searchTextChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);
            if (adapter != null) {
                adapter.getFilter().filter(text);
            }
        }
    };

    /**
     * Only stores the submitted text as the last query, so it can be restored when the activity is
     * next created; it does not filter.
     */
    private final BroadcastReceiver searchTextSubmittedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);
            SharedPreferencesProvider.getInstance().setLastEventQuery(text);
        }
    };

    /**
     * The adapter calls this after filtering so the screen matches the filtered result.
     */
    private final FilterResultsListener filterListener = new FilterResultsListener() {
        @Override
        public void onListEmpty() {
            showFilterResultsEmpty();
        }

        @Override
        public void onHasData() {
            showList();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (BaseActivity) getActivity();
        parent.isConnected();
        String query = SharedPreferencesProvider.getInstance().getLastEventQuery();
        // A saved non-empty query is rebroadcast, and sendBroadcastSync delivers it to registered
        // receivers before this method returns. getLastEventQuery must not return null here, or
        // isEmpty throws.
        if (!(query.isEmpty())) {
            Intent intent = new Intent(Constants.INTENT_FILTER_QUERY_TEXT_SET);
            intent.putExtra(Constants.BUNDLE_SEARCH_TEXT, query);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        // A new presenter, and with it a new worker, is made each time the view is created.
        presenter = new EventsPresenterImpl(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        eventsListView = rootView.findViewById(R.id.eventsListView);
        emptyText = rootView.findViewById(R.id.emptyText);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_light);

        eventsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Events already loaded are shown from DataProvider without a request; otherwise loading
        // starts and the progress dialog appears.
        boolean eventsLoaded = DataProvider.getInstance().isEventsLoaded();
        if (eventsLoaded) {
            loadDataSuccessful();
        } else {
            presenter.loadEvents();
        }

        return rootView;
    }

    private EventsFragment.FragmentInteractionListener interactionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that lacks the interface fails at once, rethrown with a clearer
        // message.
        try {
            interactionListener = (EventsFragment.FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; showList catches the exception this
        // would cause.
        interactionListener = null;
    }

    @Override
    public void onResume() {
        // Receivers are registered only while resumed, so search broadcasts sent while paused are
        // not applied.
        super.onResume();

        // Register search text changed and submitted events
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchTextChangedReceiver,
                new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_CHANGED));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchTextSubmittedReceiver,
                new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_SUBMITTED));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister received events
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextSubmittedReceiver);
    }

    @Override
    public void loadDataStarted() {
        showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        hideProgressDialog();
        // A new adapter is built over DataProvider's current events on every successful load and
        // given the filter listener.
        adapter = new EventsAdapter(DataProvider.getInstance().getUserEvents(), filterListener);
        eventsListView.setAdapter(adapter);

        try {
            // Scrolls to the adapter's offset position; any failure there is ignored so the list
            // still appears.
            eventsListView.setSelectionFromTop(adapter.offset, 0);
        } catch (Exception e) {
            // Ignore
        }

        // The plain no-data message is used here; the filtered-empty message comes only from the
        // filter listener.
        boolean isEmpty = adapter.isEmpty();
        if (isEmpty) {
            showEmpty();
        } else {
            showList();
        }
    }

    @Override
    public void loadDataFailed() {
        hideProgressDialog();
        showError();
        // Besides the inline error text, the host activity also shows the failure as a message.
        parent.showMessage(getString(R.string.message_load_data_failed));
    }

    @Override
    public void sessionExpired() {
        // Only hides the dialog: the presenter goes on to log in, and its retried load calls
        // loadDataStarted, which reopens the dialog.
        hideProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserEvent userEvent = (UserEvent) adapter.getItem(position);
        interactionListener.onEventSelected();

        // Tablets swap the list container for the event's MeetingsFragment; phones start
        // MeetingsActivity with the event as a parcelable extra.
        if (getResources().getBoolean(R.bool.isTablet)) {
            final MeetingsFragment fragment = MeetingsFragment.newInstance(userEvent);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
            fragmentTransaction.replace(R.id.container_list, fragment);
            fragmentTransaction.commit();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Constants.BUNDLE_USER_EVENT, userEvent);

            Intent intent = new Intent(getActivity(), MeetingsActivity.class);
            intent.putExtras(bundle);

            // The tapped row's container is shared with the new activity under the transition name
            // "detail:header:container", which the target layout must use for the animation to
            // match.
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), new Pair<>(
                            view.findViewById(R.id.row_container),
                            "detail:header:container"));
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The spinner shows for one second before the check and reload; new Handler() posts to the
        // thread that created it, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within the second.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                // Without a connection no load starts and only a message is shown.
                if (parent.isConnected()) {
                    presenter.loadEvents();
                } else {
                    parent.showMessage(getResources().getString(R.string.message_no_network));
                }
            }
        }, 1000);
    }

    /**
     * A dialog is created only when none exists or the current one is not showing. The null case
     * is caught and treated as not showing, so repeated load starts don't stack dialogs.
     */
    private void showProgressDialog() {
        boolean inProgress;
        try {
            inProgress = progressDialog.isShowing();
        } catch (NullPointerException e) {
            inProgress = false;
        }
        if (!inProgress) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
        }
    }

    /**
     * Any failure from dismissing is ignored. The dismissed dialog stays referenced, so a later
     * isShowing returns false and a new one is created.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Hides the whole refresh layout, so swipe-to-refresh cannot be used until showList runs
     * again.
     */
    @Override
    public void showEmpty() {
        try {
            emptyText.setText(getString(R.string.message_events_no_data));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void showFilterResultsEmpty() {
        try {
            emptyText.setText(getString(R.string.message_events_filtered_no_data));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Same layout change as showEmpty with the failure text; the refresh layout is hidden too.
     */
    @Override
    public void showError() {
        try {
            emptyText.setText(getString(R.string.message_load_data_failed));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Also tells the host that events are on screen, both after a load and after each non-empty
     * filter result.
     */
    @Override
    public void showList() {
        try {
            emptyText.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            interactionListener.onEventsLoaded();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Callbacks the host activity must implement: a tap on an event, and events being shown.
     */
    public interface FragmentInteractionListener {
        void onEventSelected();

        void onEventsLoaded();
    }
}
