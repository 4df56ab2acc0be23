/*
 * Shows the notification list with pull-to-refresh, an empty or error message, and text filtering
 * driven by local broadcasts. A presenter does the loading and calls back through the
 * NotificationView methods. The list is rendered from the notifications already held in
 * DataProvider, so a push or onResume only redraws it, while a refresh or the first load without
 * stored data fetches again. The empty-text view and the refresh layout are toggled so that only
 * one of them is visible. The broadcast receivers are active only between onResume and onPause.
 */
package ph.quasator.android.fragment.notification;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.adapter.FilterResultsListener;
import ph.quasator.android.adapter.NotificationAdapter;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;

public class NotificationFragment extends Fragment implements NotificationView, SwipeRefreshLayout.OnRefreshListener {

	private NotificationPresenter presenter;

	private BaseActivity parent;

	private ListView notificationListView;
	private NotificationAdapter adapter;
	private TextView emptyText;
	private SwipeRefreshLayout swipeRefreshLayout;

	private ProgressDialog progressDialog;

	/**
	 * Redraws from stored data only; it starts no new fetch.
	 */
	private final BroadcastReceiver pushBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateList();
		}
	};

	/**
	 * Before the first successful load there is no adapter, so a query received then is dropped;
	 * otherwise filter results reach filterListener.
	 */
	private final BroadcastReceiver searchTextChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String query = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);

			if (adapter != null) {
				adapter.getFilter().filter(query);
			}
		}

	};

	/**
	 * A submitted query is only saved as the last event query; the filtering itself comes from the
	 * text-changed receiver.
	 */
	private final BroadcastReceiver searchTextSubmittedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String query = intent.getStringExtra(Constants.BUNDLE_SEARCH_TEXT);
			SharedPreferencesProvider.getInstance().setLastEventQuery(query);

		}

	};

	/**
	 * Switches between the filtered-empty message and the list as filter results arrive.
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

	public static NotificationFragment newInstance() {
		NotificationFragment fragment = new NotificationFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the hosting activity to extend BaseActivity; loadDataFailed uses this
		// reference to show a message.
		parent = (BaseActivity) getActivity();
		
		parent.isConnected();

		// sendBroadcastSync delivers to the badge receivers before it returns, and the stored push
		// count is then reset, so opening this screen clears the badge.
		Intent badgeIntent = new Intent(Constants.INTENT_FILTER_HIDE_BADGE);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(badgeIntent);
		SharedPreferencesProvider.getInstance().resetPushCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
		presenter = new NotificationPresenterImpl(this);
		swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
		notificationListView = rootView.findViewById(R.id.eventsListView);
		emptyText = rootView.findViewById(R.id.emptyText);

		// Setup SwipeRefreshLayout
		swipeRefreshLayout.setColorSchemeResources(R.color.blue_light);
		swipeRefreshLayout.setOnRefreshListener(this);

		// When notifications are already in DataProvider the list is drawn at once, with no
		// network load and no progress dialog.
		if(DataProvider.getInstance().isNotificationsLoaded()) {
			loadDataSuccessful();
		} else {
			presenter.loadData();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers are off between onPause and here, so pushes that arrive while paused are
		// picked up by this refresh.
		updateList();

		// Register receivers
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(pushBroadcastReceiver, new IntentFilter(Constants.INTENT_FILTER_PUSH_RECEIVED));
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(searchTextChangedReceiver, new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_CHANGED));
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(searchTextSubmittedReceiver, new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_SUBMITTED));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregister receivers
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextChangedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTextSubmittedReceiver);
	}

	@Override
	public void loadDataStarted() {
		// showProgressDialog will not stack a second dialog when loads overlap.
		showProgressDialog();
	}

	@Override
	public void loadDataSuccessful() {
		try {
			hideProgressDialog();
			// A new adapter is built on every success and on every updateList call.
			adapter = new NotificationAdapter(filterListener);
			notificationListView.setAdapter(adapter);

			// The full stored list decides between the no-data message and the list; filter
			// results are handled separately by filterListener.
			if(DataProvider.getInstance().getUserNotificationList().isEmpty()) {
				showEmpty();
			} else {
				showList();
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	@Override
	public void loadDataFailed() {
		try {
			hideProgressDialog();
			showError();
			parent.showMessage(getString(R.string.message_load_data_failed));
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * Only the dialog is hidden here; the presenter then logs in again, and the retried load shows
	 * the dialog again through loadDataStarted.
	 */
	@Override
	public void sessionExpired() {
		hideProgressDialog();
	}

	/**
	 * The swipe indicator stays for 1000 ms and is hidden just before the load starts, after which
	 * the progress dialog shows the load instead. The Handler is created in this main-thread
	 * callback, so the delayed Runnable also runs on the main thread.
	 */
	@Override
	public void onRefresh() {
		// Make sure swipe refresh indicator is visible
		swipeRefreshLayout.setRefreshing(true);
		// Load Data
		new Handler().postDelayed(
				new Runnable() {

					@Override
					public void run() {

						// Hide swipe refresh indicator
						swipeRefreshLayout.setRefreshing(false);

						presenter.loadData();
					}
				}, 1000);
	}

	private void showProgressDialog() {
		try {
			// The field is null until the first show, and a dismissed dialog reports not showing,
			// so a new one is created in either case.
			boolean shown = progressDialog != null && progressDialog.isShowing();

			if (!shown) {
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	private void hideProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * Re-renders from stored data by reusing the success path.
	 */
	@Override
	public void updateList() {
		try {
			loadDataSuccessful();
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * The error, no-data and filtered-no-data states differ only in their message text.
	 */
	@Override
	public void showError() {
		try {
			emptyText.setText(getString(R.string.message_load_data_failed));
			emptyText.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			// Do nothing
		}
	}

	@Override
	public void showEmpty() {
		try {
			emptyText.setText(getString(R.string.message_notification_no_data));
			emptyText.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			// Do nothing
		}
	}

	@Override
	public void showFilterResultsEmpty() {
		try {
			emptyText.setText(getString(R.string.message_notification_filtered_no_data));
			emptyText.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			// Do nothing
		}
	}

	@Override
	public void showList() {
		try {
			emptyText.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// Do nothing
		}
	}

}
