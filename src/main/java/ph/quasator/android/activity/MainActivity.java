/*
 * Main screen that swaps tab fragments picked from a navigation drawer and opens the handbook as a
 * file. Positions 1 to 5 are events, calendar, destinations, exchanges and notifications; any
 * number above 5 logs out. A switch goes through updatePosition to DisplayViewTask, which saves
 * the tab, replaces the fragment and updates currentPosition on a pool thread. On the main thread
 * it then sets the title and rebuilds the menu, so onCreateOptionsMenu can choose the refresh and
 * search actions from currentPosition. Position 0 swaps no fragment: it opens the handbook file,
 * downloading it through ResourcePresenter first if needed, and the results return through the
 * ResourceView callbacks. Search text leaves as local broadcasts, and a broadcast can jump the
 * screen to the notifications tab.
 */
package ph.quasator.android.activity;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.login.LoginActivity;
import ph.quasator.android.fragment.FragmentDrawer;
import ph.quasator.android.fragment.calendar.CalendarFragment;
import ph.quasator.android.fragment.destinations.DestinationsFragment;
import ph.quasator.android.fragment.events.EventsFragment;
import ph.quasator.android.fragment.exchange.ExchangeFragment;
import ph.quasator.android.fragment.notification.NotificationFragment;
import ph.quasator.android.fragment.resource.ResourcePresenter;
import ph.quasator.android.fragment.resource.ResourcePresenterImpl;
import ph.quasator.android.fragment.resource.ResourceView;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;
import ph.quasator.android.util.data.StringHelper;

/**
 * Implements the drawer, menu, search, fragment and ResourceView callbacks itself, so all of them
 * arrive on this single activity instance.
 */
public class MainActivity extends BaseActivity implements FragmentDrawer.FragmentDrawerListener, MenuItem.OnMenuItemClickListener, SearchView.OnQueryTextListener, EventsFragment.FragmentInteractionListener, CalendarFragment.FragmentInteractionListener, DestinationsFragment.FragmentInteractionListener, ExchangeFragment.FragmentInteractionListener, ResourceView {

    // Written by DisplayViewTask on the thread pool and read on the main thread.
    private volatile Fragment fragment;
    /**
     * Index of the tab now shown. onCreateOptionsMenu reads it, and updatePosition and
     * DisplayViewTask compare a requested position against it.
     */
    private volatile int currentPosition;
    /**
     * Set to this activity in onCreate, and used to reach the BaseActivity helpers such as
     * isConnected, showMessage and the progress dialog.
     */
    private BaseActivity parent;
    /**
     * Created with this activity as its ResourceView, so the presenter reports back through the
     * view methods at the end of this class.
     */
    private ResourcePresenter resourcePresenter;
    /**
     * Built once from constants in initHandBookResource. Its file name and directory locate the
     * local copy used by loadHandbook and openAttachment.
     */
    private UserResource handBookResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registered here and removed in onDestroy, so this receiver lasts for the activity's
        // whole life, unlike the notification receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                setSearchQueryReceiver, new IntentFilter(Constants.INTENT_FILTER_QUERY_TEXT_SET));

        // The presenter and the handbook resource exist before the drawer listener is attached, so
        // a drawer pick of position 0 always finds both.
        resourcePresenter = new ResourcePresenterImpl(this);
        initHandBookResource();

        parent = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        currentPosition = SharedPreferencesProvider.getInstance().getLastActiveTab();
        // A saved 0 (handbook) becomes 1 (events), because position 0 builds no fragment and the
        // screen would start empty.
        if(currentPosition==0) currentPosition=1;
        // Cancels every notification this app has posted each time the activity is created.
        clearNotifications();
        try {
            DisplayViewTask task = new MainActivity.DisplayViewTask();
            // The thread pool executor lets the task run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Intent badgeIntent = new Intent(Constants.INTENT_FILTER_SHOW_BADGE);
        // sendBroadcastSync runs any matching receivers before it returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(badgeIntent);

        // Paired with the unregister in onPause, so a request to jump to notifications only takes
        // effect while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                showNotificationTabReceiver, new IntentFilter(Constants.INTENT_FILTER_NAV_TO_NOT));

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_actions, menu);

        MenuItem actionRefresh = menu.findItem(R.id.action_refresh);
        MenuItem actionSearch = menu.findItem(R.id.action_search);

        // Visibility follows the current tab. For example, calendar (2) shows refresh and hides
        // search, exchanges (4) shows search only, and any value above 5 falls to default.
        switch (currentPosition) {

            case 0: //Handbook
                actionRefresh.setVisible(false);
                actionSearch.setVisible(false);
                break;

            case 1: //Events
                actionRefresh.setVisible(false);
                actionSearch.setVisible(true);
                break;

            case 2: //Calendar
                actionRefresh.setVisible(true);
                actionSearch.setVisible(false);
                break;

            case 3: //Destinations
                actionRefresh.setVisible(true);
                actionSearch.setVisible(false);
                break;

            case 4: //Exchanges
                actionRefresh.setVisible(false);
                actionSearch.setVisible(true);
                break;

            case 5: //Notifications
                actionRefresh.setVisible(false);
                actionSearch.setVisible(true);
                break;

            default:
                actionRefresh.setVisible(true);
                actionSearch.setVisible(false);
                break;
        }

        // Only refresh uses this activity as its click listener; the search item is handled by its
        // SearchView.
        actionRefresh.setOnMenuItemClickListener(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Ties the search view to the searchable configuration declared for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The hint, text and close icon are restyled in white so they show on the toolbar.
        SearchView.SearchAutoComplete srcText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        srcText.setHintTextColor(getResources().getColor(R.color.white));
        srcText.setTextColor(getResources().getColor(R.color.white));

        ImageView srcClose = searchView.findViewById(R.id.search_close_btn);
        srcClose.setImageResource(R.drawable.ic_cross);

        if (searchView != null) {
            // Query text is not handled here; each change and each submit goes out as a local
            // broadcast for whichever fragment listens.
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showNotificationTabReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setSearchQueryReceiver);
        super.onDestroy();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // A drawer pick passes straight through, so picking the tab already shown does nothing.
        updatePosition(position);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(Constants.INTENT_FILTER_QUERY_TEXT_SUBMITTED);
        intent.putExtra(Constants.BUNDLE_SEARCH_TEXT, query);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        // Returning false leaves SearchView free to run its default submit action after the
        // broadcast.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Intent intent = new Intent(Constants.INTENT_FILTER_QUERY_TEXT_CHANGED);
        intent.putExtra(Constants.BUNDLE_SEARCH_TEXT, newText);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        // Returning true marks the change as handled, so SearchView does not show suggestions for
        // it.
        return true;
    }

    //items on action bar
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:
                // When offline, only a message is shown and the tab is not rebuilt.
                if (parent.isConnected()) {
                    // For calendar (2) or destinations (3) the matching loaded flag in
                    // DataProvider is cleared before the rebuild; other tabs are rebuilt with the
                    // flags untouched.
                    switch (currentPosition) {
                        case 2://calendar
                            DataProvider.getInstance().setFunctionsLoaded(false);
                            break;
                        case 3://destinations
                            DataProvider.getInstance().setDestinationsLoaded(false);
                            break;
                        default:
                            break;
                    }
                    try {
                        MainActivity.DisplayViewTask task = new MainActivity.DisplayViewTask();
                        // Running the task with the current position creates a fresh instance of
                        // the same tab's fragment.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    parent.showMessage(getResources().getString(R.string.message_no_network));
                }
                break;

            default:
                break;
        }

        return false;
    }

    private final BroadcastReceiver showNotificationTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Position 5 is the notifications tab; updatePosition ignores the request when that
            // tab is already shown.
            updatePosition(5);
        }
    };

    private final BroadcastReceiver setSearchQueryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Takes one tab position and returns the title for it. The background step stores the tab,
     * picks the fragment and commits the swap, then onPostExecute applies the title and menu on
     * the main thread.
     */
    private class DisplayViewTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {

            int position = params[0];
            // Stored first, so the next onCreate reopens this position.
            SharedPreferencesProvider.getInstance().setLastActiveTab(position);

            // Stays the app name for position 0 and for logout.
            String title = getString(R.string.app_name);

            switch (position) {

                case 1: //meetings
                    // Goes through the overridable factory so a subclass can supply a different
                    // events fragment.
                    fragment = newEventsFragment();
                    title = getString(R.string.meetings);
                    break;

                case 2: //calendar
                    fragment = CalendarFragment.newInstance();
                    title = getString(R.string.calendar);
                    break;

                case 3: //destination
                    fragment = DestinationsFragment.newInstance();
                    title = getString(R.string.destination);
                    break;

                case 4: //exchanges
                    fragment = ExchangeFragment.newInstance();
                    title = getString(R.string.forum);
                    break;

                case 5: //notification
                    fragment = NotificationFragment.newInstance();
                    title = getString(R.string.notification);
                    break;

                // Leaves fragment at its previous value.
                case 0: //handbook
                    break;

                default: //logout
                    // Clearing fragment skips the transaction below; the login screen then starts
                    // with CLEAR_TASK and NEW_TASK, so it becomes the only activity in a new task.
                    fragment = null;
                    DataProvider.getInstance().resetData();
                    finish();

                    android.content.Intent intent = new android.content.Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

            }

            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Compared before currentPosition is updated. For example, going from 2 to 4
                // slides the new fragment in from the bottom, while 4 to 2 slides it in from the
                // top.
                if (position > currentPosition) {
                    fragmentTransaction.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                }
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
            }

            // Updated only after the animation choice, which needs the old value.
            currentPosition = position;
            return title;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, where the action bar and the menu may be changed.
            getSupportActionBar().setTitle(s);
            // The menu's actions depend on the tab, so they are chosen again for the new one.
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The events tab's fragment. The tablet host shows the events beside their meetings instead.
     */
    protected Fragment newEventsFragment() {
        return EventsFragment.newInstance();
    }

    @Override
    public void onEventsLoaded() {
    }

    @Override
    public void onEventSelected() {
    }

    @Override
    public void onCalendarSelectedDateChanged() {
    }

    @Override
    public void onCalendarEventSelected() {
    }

    @Override
    public void onDestinationSelected() {
    }

    @Override
    public void onExchangeSelected() {
    }

    /**
     * A position equal to currentPosition is ignored. Position 0 opens the handbook directly
     * without the task, so currentPosition keeps the previous tab and another pick of 0 opens the
     * handbook again.
     */
    private void updatePosition(int position) {
        if (position != currentPosition) {
            if (position == 0) {
                loadHandbook();
            } else {
                try {
                    DisplayViewTask task = new DisplayViewTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initHandBookResource(){
        handBookResource = new UserResource();
        handBookResource.setId(Constants.RB_RESOURCE_HANDBOOK_ID);
        // Stored in key=value form with the handbook's file name. No download URL is set here.
        handBookResource.setFileUpload("origFileName=" + Constants.RB_RESOURCE_HANDBOOK_FILENAME);
        handBookResource.setName(Constants.RB_RESOURCE_HANDBOOK_FILENAME);
    }

    private void loadHandbook() {

        try {
            //open a youtube link if one is given, otherwise the local file
            if (handBookResource.getDownloadUrl() != null && handBookResource.getDownloadUrl().contains(Constants.MARKER_YOUTUBE_LINK)) {
                openYoutubeLink();
            } else {
                String fileName = StringHelper.getFileNameFromResource(handBookResource);
                File dir = StringHelper.getFilesDir(handBookResource);
                File file = new File(dir, fileName);

                // A missing file is handed to the presenter to download; an existing one is opened
                // at once through the same success path a finished download uses.
                if (!file.exists()) { //file not downloaded yet
                    resourcePresenter.downloadResource(handBookResource);
                } else {
                    downloadSuccessful();
                }
            }
        } catch (NullPointerException e) {
            parent.showMessage(getString(R.string.message_load_data_failed));
        }
    }

    @Override
    public void downloadSuccessful() {
        // Hides the progress dialog before opening the file.
        parent.hideProgressDialog();
        openAttachment();
    }

    @Override
    public void downloadFailed() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_failed_to_download_handbook));
    }

    @Override
    public void openAttachment() {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);

            String fileName = StringHelper.getFileNameFromResource(handBookResource);
            File dir = StringHelper.getFilesDir(handBookResource);
            File file = new File(dir, fileName);
            // The authority must match the FileProvider declared as package name plus ".provider".
            // The file is then shared as a content URI instead of a file path.
            Uri contentUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", file);

            String mime = StringHelper.getMimeFromFile(file);

            target.setDataAndType(contentUri, mime);
            // Lets the app that receives the intent read the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(target);

        } catch (Exception e) {
            Log.d("TEST", e.getMessage());
            openAttachmentFailed();
        }
    }

    @Override
    public void openYoutubeLink() {
    }

    @Override
    public void openAttachmentFailed() {
        parent.showMessage(getString(R.string.message_failed_to_open_handbook));
    }

    @Override
    public void loadDataStarted() {
        // The progress dialog shown here is hidden again by the success, failure and
        // session-expired callbacks below.
        parent.showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        parent.hideProgressDialog();
    }

    @Override
    public void loadDataFailed() {
        parent.hideProgressDialog();
    }

    @Override
    public void sessionExpired() {
        parent.hideProgressDialog();
    }
}
