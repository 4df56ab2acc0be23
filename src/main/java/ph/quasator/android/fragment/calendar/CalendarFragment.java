/*
 * Shows a month calendar above a list of the user's functions, where the text in a filter field
 * decides which functions the list shows. On view creation, a background task adds a
 * CaldroidFragment; on success, functions already cached in DataProvider are used directly, or a
 * CalendarPresenterImpl loads them and reports back through the CalendarView callbacks. Once data
 * is ready, a second task colours the calendar dates and builds the list adapter, and setting the
 * filter text to today's date starts the first filtering. Picking a day or changing month rewrites
 * the filter text, and the adapter's filter results switch between the list and an empty message
 * with animations.
 */
package ph.quasator.android.fragment.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.functiondetails.FunctionDetailsActivity;
import ph.quasator.android.adapter.CalendarAdapter;
import ph.quasator.android.adapter.FilterResultsListener;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.fragment.functiondetails.FunctionDetailsFragment;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.listener.TaskListener;

public class CalendarFragment extends Fragment implements CalendarView, AdapterView.OnItemClickListener {

    /**
     * Assigned in onActivityCreated, so it is still null while onCreateView runs.
     */
    private BaseActivity parent;

    /**
     * Created inside InitCalendarTask; markCalendarDates uses it and relies on that task having
     * run first.
     */
    private CaldroidFragment caldroidFragment;
    private FragmentInteractionListener interactionListener;
    /**
     * Null until LoadDataTask finishes; filterWatcher skips filtering while it is null.
     */
    private CalendarAdapter adapter;
    private CalendarPresenter presenter;

    private ProgressDialog progressDialog;

    private EditText editTextFilter;
    private ListView eventsListView;

    private TextView emptyText;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // RETRIEVE THE PARENT ACTIVITY
        parent = (BaseActivity) getActivity();

        // CHECK IF CURRENTLY CONNECTED BEFORE PROCEEDING
        parent.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Created before the init task starts so that onTaskSuccess can call it.
        presenter = new CalendarPresenterImpl(this);

        editTextFilter = rootView.findViewById(R.id.editTextFilter);
        eventsListView = rootView.findViewById(R.id.eventsListView);
        emptyText = rootView.findViewById(R.id.emptyText);

        eventsListView.setOnItemClickListener(this);
        editTextFilter.addTextChangedListener(filterWatcher);

        // The list starts hidden; filterListener.onHasData reveals it once filtering returns rows.
        eventsListView.setVisibility(View.GONE);

        InitCalendarTask task = new InitCalendarTask(
            new TaskListener() {
                @Override
                public void onTaskSuccess() {
                    try {
                        // When functions are already cached in DataProvider, the presenter is
                        // skipped and the code goes straight to marking dates and building the
                        // list.
                        if (DataProvider.getInstance().isFunctionsLoaded()) {
                            loadDataSuccessful();
                        } else {
                            presenter.loadData();
                        }
                    } catch (Exception e) {
                        // IGNORE
                    }
                }

                @Override
                public void onTaskError() {
                    try {
                        parent.showMessage(getString(R.string.message_load_data_failed));
                    } catch (Exception e) {
                        //IGNORE
                    }
                }

                @Override
                public void onSessionExpired() {
                    // DO NOTHING
                }
            }
        );

        // executeOnExecutor throws RejectedExecutionException when the thread pool cannot take the
        // task, and the user then sees the load-failed message.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            // parent is set later, in onActivityCreated.
            ((BaseActivity) getActivity()).showMessage(getString(R.string.message_load_data_failed));
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement FragmentInteractionListener, or attaching fails
            // with a ClassCastException naming the activity.
            interactionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the detached activity.
        interactionListener = null;
    }

    private final CaldroidListener calendarEventsListener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // Selecting a date rewrites the filter text, and filterWatcher then narrows the list
            // to that date.
            interactionListener.onCalendarSelectedDateChanged();
            editTextFilter.setText(StringHelper.getFormattedDateFilter(date));
        }

        @Override
        public void onChangeMonth(int month, int year) {
            interactionListener.onCalendarSelectedDateChanged();
            // A month change sets the filter to StringHelper's month-start string, replacing any
            // selected day.
            editTextFilter.setText(StringHelper.getMonthStart(month, year));
        }

    };

    private final TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Text changes made before LoadDataTask has built the adapter are not filtered.
            if (adapter != null) {
                // LET THE ADAPTER HANDLE FILTERS
                adapter.getFilter().filter(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handed to CalendarAdapter; its two callbacks swap visibility between the event list and the
     * empty message.
     */
    private final FilterResultsListener filterListener = new FilterResultsListener() {
        @Override
        public void onListEmpty() {
            try {
                // The list hides at once, while emptyText becomes visible only when its push-down
                // animation ends.
                eventsListView.setVisibility(View.GONE);

                // getActivity() returns null once the fragment is detached; the
                // NullPointerException catch turns such a late callback into a no-op.
                Animation pushDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in);
                pushDown.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                emptyText.startAnimation(pushDown);
            } catch (NullPointerException e) {
                // NOTHING
            }
        }

        @Override
        public void onHasData() {
            try {
                // Mirrors onListEmpty: the message hides at once, and the list appears when its
                // push-up animation ends.
                emptyText.setVisibility(View.GONE);

                Animation pushUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in);
                pushUp.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        eventsListView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                eventsListView.startAnimation(pushUp);
            } catch (NullPointerException e) {
                // NOTHING
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Items are cast to UserFunction, the element type of the list the adapter was built from.
        UserFunction function = (UserFunction) adapter.getItem(position);
        interactionListener.onCalendarEventSelected();

        // isTablet is a boolean resource, so this branch follows the resource qualifiers of the
        // running device.
        if (getResources().getBoolean(R.bool.isTablet)) {
            // TABLET: DISPLAY DETAILS ON THE SAME VIEW
            FunctionDetailsFragment fragment = FunctionDetailsFragment.newInstance(function);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);

            // The transaction is not added to the back stack, so Back does not bring back the
            // earlier content of container_list.
            fragmentTransaction.replace(R.id.container_list, fragment);
            fragmentTransaction.commit();

        } else {
            // PHONE: LAUNCH DETAILS ACTIVITY
            Bundle bundle = new Bundle();
            bundle.putParcelable(Constants.BUNDLE_USER_FUNCTION, function);

            Intent intent = new Intent(AppBase.getAppContext(), FunctionDetailsActivity.class);
            intent.putExtras(bundle);

            // TRANSITION ANIMATION
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            new Pair<View, String>(view.findViewById(R.id.row_container), "detail:header:container"));

            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }

    @Override
    public void loadDataStarted() {
        showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        try {
            // The dialog closes before the marking task starts; date colours and the list appear
            // only when that task finishes.
            hideProgressDialog();

            LoadDataTask task = new LoadDataTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // IGNORE
        }
    }

    @Override
    public void loadDataFailed() {
        try {
            hideProgressDialog();
            parent.showMessage(getString(R.string.message_load_data_failed));
        } catch (Exception e) {
            // IGNORE
        }
    }

    @Override
    public void sessionExpired() {
        hideProgressDialog();
    }

    private void showProgressDialog() {
        try {
            // Prevents a second dialog from stacking when a load starts again while one is already
            // showing.
            boolean showing = progressDialog != null && progressDialog.isShowing();
            if (!showing) {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            }
        } catch (Exception e) {
            // IGNORE
        }
    }

    private void hideProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
            // IGNORE
        }
    }

    /**
     * Colours each function's start date on the calendar: violet_red if the function id appears in
     * the profile's event or meeting id lists, blue_dark otherwise, always with white text, then
     * redraws the calendar on the main thread.
     */
    private void markCalendarDates() {
        try {
            // Whole ids only: "20" is not in "201,202".
            List<String> profileEvents = Arrays.asList(StringHelper.getEventsFromProfile().replace(" ", "").split(","));
            List<String> meetings = Arrays.asList(StringHelper.getMeetingsFromProfile().replace(" ", "").split(","));

            // Holds the days that already have the profile colour, so a later non-profile function
            // on the same day does not paint over it; an earlier blue is overwritten by the
            // violet, so violet wins in either order.
            HashMap<String, Date> markedDates = new HashMap<>();

            for (UserFunction function : DataProvider.getInstance().getUserFunctionList()) {
                try {
                    // A function whose start date fails to parse is skipped, and its day stays
                    // unmarked.
                    Date date = StringHelper.getDate(function.getDateFrom());

                    // CALENDAR IS SETUP TO SHOW ONE COLOR PER DATE ONLY.
                    // SO KEY BY WEEKDAY, MONTH AND DAY, IGNORING THE TIME
                    String formattedDate = date.toString().substring(0, 10);

                    // CHECK IF FUNCTION IS IN USER PROFILES
                    if (profileEvents.contains(function.getId()) || meetings.contains(function.getId())) {
                        // The key is the first 10 characters of Date.toString, such as "Tue Mar
                        // 05"; the year is not part of it.
                        markedDates.put(formattedDate, date);
                        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.violet_red)), date);
                    }

                    // NON-PROFILES ARE MARKED BLUE
                    if (!markedDates.containsKey(formattedDate)) {
                        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.blue_dark)), date);
                    }

                    // SET FONT COLOR
                    caldroidFragment.setTextColorForDate(R.color.white, date);

                } catch (ParseException e) {
                    // IGNORE
                }
            }

            // refreshView is posted to the main looper because this method runs on LoadDataTask's
            // background thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    caldroidFragment.refreshView();
                }
            });

        } catch (Exception e) {
            // IGNORE
        }
    }

    /**
     * Creates the CaldroidFragment, sets its starting month and its listener, and commits it into
     * calendarHolder, then reports to the TaskListener from onPostExecute on the main thread.
     */
    private class InitCalendarTask extends AsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in order,
         * so the value set in the background is the one read afterwards.
         */
        private boolean error;
        private final TaskListener listener;

        public InitCalendarTask(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            error = false;

            try {

                caldroidFragment = new CaldroidFragment();

                Bundle args = new Bundle();
                // Turned off so the month grid is not forced to always show six weeks.
                args.putBoolean("sixWeeksInCalendar", false);

                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into 1.
                args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
                args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

                caldroidFragment.setArguments(args);
                caldroidFragment.setCaldroidListener(calendarEventsListener);

                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.replace(R.id.calendarHolder, caldroidFragment);
                t.commit();
            } catch (Exception e) {
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (error) {
                listener.onTaskError();
            } else {
                listener.onTaskSuccess();
            }
        }
    }

    /**
     * Marks calendar dates off the main thread, then builds the list adapter back on the main
     * thread.
     */
    private class LoadDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            markCalendarDates();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            try {
                // The adapter wraps the shared function list from DataProvider and receives
                // filterListener for its filter results.
                adapter = new CalendarAdapter(DataProvider.getInstance().getUserFunctionList(), filterListener);
                eventsListView.setAdapter(adapter);

                // RESET FILTER SETTINGS
                emptyText.setVisibility(View.GONE);
                // Both views are hidden before the filter runs, so only the filter callback
                // decides which one appears.
                eventsListView.setVisibility(View.GONE);
                // Set after the adapter exists, so the resulting onTextChanged filters the list to
                // today's date.
                editTextFilter.setText(StringHelper.getFormattedDateFilter(new Date()));
            } catch (Exception e) {
                // IGNORE. maybe the host activity or fragment has been destroyed
            }
        }
    }

    /**
     * Host activity contract, enforced in onAttach: it is told when a row is chosen and when the
     * calendar's date or month changes.
     */
    public interface FragmentInteractionListener {
        void onCalendarEventSelected();
        void onCalendarSelectedDateChanged();
    }
}
