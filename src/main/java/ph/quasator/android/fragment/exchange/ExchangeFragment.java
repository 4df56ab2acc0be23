/*
 * Shows the user's exchange list and opens a chosen exchange in a forum screen. When the view is
 * created, it either shows the list that DataProvider already holds or asks ExchangePresenterImpl
 * to load it. The presenter reports back through the ExchangeView callbacks, which close the
 * progress dialog and switch between the list and a message text. While the fragment is resumed,
 * search text arrives as local broadcasts and goes to the adapter's filter, whose outcome comes
 * back through filterListener. Pull-to-refresh reloads after one second if the host reports a
 * connection. The host must be a BaseActivity that implements FragmentInteractionListener.
 */
package ph.quasator.android.fragment.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import ph.quasator.android.activity.forum.ForumActivity;
import ph.quasator.android.adapter.ExchangeAdapter;
import ph.quasator.android.adapter.FilterResultsListener;
import ph.quasator.android.fragment.forum.ForumFragment;
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

public class ExchangeFragment extends Fragment implements ExchangeView,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Host activity, set in onActivityCreated and used for connectivity checks and user messages.
     */
    private BaseActivity parent;
    /**
     * Created in onCreateView, so each new view gets its own presenter and worker.
     */
    private ExchangePresenter presenter;
    private FragmentInteractionListener interactionListener;
    /**
     * Stays null until the first successful load and is rebuilt on each later one, which is why
     * the search receiver checks it for null.
     */
    private ExchangeAdapter adapter;

    // Views
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first load starts; showProgressDialog creates a new dialog only when none is
     * showing.
     */
    private ProgressDialog progressDialog;
    private ListView exchangeListView;
    private TextView emptyText;

    /**
     * The host activity must implement this; onAttach rejects any other host.
     */
    public interface FragmentInteractionListener
    {
        void onExchangeSelected();
    }

    public ExchangeFragment()
    {

    }

    /**
     * The arguments are an empty Bundle, and the fragment itself reads no arguments.
     */
    public static ExchangeFragment newInstance()
    {
        ExchangeFragment fragment = new ExchangeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host extends BaseActivity; any other host fails here with
        // ClassCastException.
        parent = (BaseActivity) getActivity();
        parent.isConnected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_exchange, container, false);
        presenter = new ExchangePresenterImpl(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        exchangeListView = rootView.findViewById(R.id.exchangeListView);
        emptyText = rootView.findViewById(R.id.emptyText);

        swipeRefreshLayout.setColorSchemeResources(R.color.blue_light);
        exchangeListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Only an empty DataProvider list starts a network load, which fetches attendance and then
        // exchanges; a list already held is shown directly.
        if (DataProvider.getInstance().getUserExchangeList().isEmpty())
            presenter.loadAttendance();
        else
            loadDataSuccessful();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The exception is rethrown with the host's name, so a missing interface shows up at
            // attach time rather than at the first item click.
            interactionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // onItemClick calls this listener, so it relies on clicks arriving only while the fragment
        // is attached.
        interactionListener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The search receivers are registered here and removed in onPause, so query broadcasts
        // reach this fragment between those two points.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(searchTextChangedReceiver, new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_CHANGED));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(searchTextSubmittedReceiver, new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_SUBMITTED));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // This pairs with the registration in onResume; without it, a paused fragment would keep
        // receiving queries and would add a second registration on the next resume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextSubmittedReceiver);
    }

    @Override
    public void loadDataStarted()
    {
        showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        try
        {
            hideProgressDialog();
            // The new adapter over the shared DataProvider list replaces any earlier one, so a
            // filter typed before this reload is not reapplied.
            adapter = new ExchangeAdapter(
                    DataProvider.getInstance().getUserExchangeList(),
                    filterListener
            );
            exchangeListView.setAdapter(adapter);

            // The check covers the whole unfiltered list; for example, zero exchanges shows the
            // no-data text and hides both list views.
            if (adapter.isEmpty())
                showEmpty();
            else
                showList();
        } catch (Exception e) {}
    }

    @Override
    public void loadDataFailed()
    {
        try
        {
            hideProgressDialog();
            showError();
            // The toast-style message is shown on top of the error text set by showError.
            parent.showMessage(getString(R.string.message_load_data_failed));
        } catch (Exception e) {}
    }

    @Override
    public void sessionExpired()
    {
        try
        {
            // Only the dialog is closed; the presenter handles the expiry by logging in again and
            // reloading, so no message is shown here.
            hideProgressDialog();
        } catch (Exception e) {}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position is resolved through the adapter, the same object the search filter acts on,
        // not through DataProvider's list.
        UserExchange exchange = (UserExchange) adapter.getItem(position);

        interactionListener.onExchangeSelected();

        // isTablet is a boolean resource, so the branch follows the device's resource qualifiers:
        // an in-place fragment swap or a new activity.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            ForumFragment fragment = ForumFragment.newInstance(exchange);
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(
                    R.anim.push_up_in, R.anim.push_up_out);

            // Device is tablet so replace fragment in container_list
            fragmentTransaction.replace(R.id.container_list, fragment);
            fragmentTransaction.commit();
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Constants.BUNDLE_USER_EXCHANGE, exchange);

            Intent intent = new Intent(getActivity(), ForumActivity.class);
            intent.putExtras(bundle);

            // The row's subjectText view is paired with the name detail:header:title for the
            // shared-element transition into ForumActivity.
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(),
                            new Pair<View, String>(view.findViewById(R.id.subjectText), "detail:header:title"));

            ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());
        }
    }

    /**
     * The Handler binds to the calling UI thread's looper, so run executes there after 1000 ms.
     * The spinner stops before the reload starts, and the reload then shows its own progress
     * dialog.
     */
    @Override
    public void onRefresh() {
        // Display a refresh view for only 1 second.
        swipeRefreshLayout.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The user may have left the screen within the second.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);

                // Without a connection, only a message is shown and the current list stays as it
                // is.
                if (parent.isConnected())
                    presenter.loadAttendance();
                else
                    parent.showMessage(getResources().getString(R.string.message_no_network));
            }
        }, 1000);
    }

    private void showProgressDialog()
    {
        boolean isShowing = false;

        // A null progressDialog throws here and leaves isShowing false, so the first call creates
        // the dialog; while one is showing, later calls do nothing.
        try
        {
            isShowing = progressDialog.isShowing();
        } catch (NullPointerException e) {}

        // The dialog has an empty title and an indeterminate spinner.
        if (!isShowing)
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading), true);
    }

    private void hideProgressDialog()
    {
        try
        {
            // Dismissing a dialog that is already dismissed has no effect, so the success, failure
            // and expiry callbacks can each call this.
            if (progressDialog != null)
                progressDialog.dismiss();

        } catch (Exception e) {}
    }

    /**
     * Each text change refilters the current adapter; a query that arrives before the first load
     * is dropped.
     */
    private final BroadcastReceiver searchTextChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String query = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);
            if (adapter != null)
                adapter.getFilter().filter(query);
        }
    };

    /**
     * A submitted query is only stored as the last event query; the filtering itself comes from
     * the text-changed broadcast.
     */
    private final BroadcastReceiver searchTextSubmittedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String query = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);
            SharedPreferencesProvider.getInstance().setLastEventQuery(query);
        }
    };

    /**
     * Handed to each new adapter, so filter outcomes switch between the no-results text and the
     * list.
     */
    private final FilterResultsListener filterListener = new FilterResultsListener() {
        @Override
        public void onListEmpty()
        {
            showFilterResultsEmpty();
        }

        @Override
        public void onHasData()
        {
            showList();
        }
    };

    @Override
    public void showEmpty()
    {
        try
        {
            emptyText.setText(getString(R.string.message_exchange_no_data));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            exchangeListView.setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    /**
     * Shows the same no-data text as showEmpty, but it is reached through filterListener rather
     * than through a load.
     */
    @Override
    public void showFilterResultsEmpty()
    {
        try
        {
            emptyText.setText(getString(R.string.message_exchange_no_data));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            exchangeListView.setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    @Override
    public void showError()
    {
        try
        {
            emptyText.setText(getString(R.string.message_load_data_failed));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            exchangeListView.setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    /**
     * Undoes the other three show methods by hiding the text and showing both list views.
     */
    @Override
    public void showList()
    {
        try
        {
            emptyText.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            exchangeListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }
}
