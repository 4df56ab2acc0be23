/*
 * Shows one event's meetings list, or the event's own details when it has no meetings, and drives
 * loading through a MeetingsPresenter and a ResourcePresenter that report back through the
 * MeetingsView and ResourceView callbacks. The event arrives as a parcelable argument, and
 * onCreateView picks the first layout from the event's meeting count. On phones that have a shared
 * element enter transition, the load waits until that transition ends. A successful load reads the
 * meetings from DataProvider and builds a filterable MeetingsAdapter, whose filter results switch
 * between the list and a filtered-empty message. Selections, venue taps, resources and search bar
 * visibility go to the host activity through FragmentInteractionListener.
 */
package ph.quasator.android.fragment.meetings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.adapter.FilterResultsListener;
import ph.quasator.android.adapter.MeetingsAdapter;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.resources.ResourcePresenter;
import ph.quasator.android.resources.ResourcePresenterImpl;
import ph.quasator.android.resources.ResourceView;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class MeetingsFragment extends Fragment implements MeetingsView,
        ResourceView,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive after detach see null;
     * every use of it sits inside a try/catch.
     */
    private FragmentInteractionListener interactionListener;
    private ListView meetingsListView;
    private ProgressBar progressBar;
    private RelativeLayout meetingDetailsLayout;
    private LinearLayout eventDetailsLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView eventTitleText;
    private TextView eventNameText;
    private TextView eventDateText;
    private TextView eventVenueText;
    private TextView eventDetailsText;
    private TextView emptyText;
    private View resourcesContainer;
    /**
     * Null until the first load that returns at least one meeting; each such load replaces it with
     * a new adapter.
     */
    private MeetingsAdapter adapter;
    private MeetingsPresenter meetingsPresenter;
    private ResourcePresenter resourcePresenter;
    /**
     * Host activity cast to BaseActivity in onActivityCreated; used for connectivity checks and
     * user messages.
     */
    private BaseActivity parent;
    private UserProfile userProfile;
    /**
     * Null when the fragment was created without arguments, in which case only the "select an
     * event" message is shown.
     */
    private UserEvent event;
    private static final String EVENT_BUNDLE = Constants.BUNDLE_USER_EVENT;
    /**
     * Assigned as the transition name of whichever layout, event details or meetings list, is made
     * visible first, so a shared element transition into this screen has a target.
     */
    public static final String VIEW_NAME_CONTAINER = "detail:header:container";

    /**
     * Stores the event under EVENT_BUNDLE so onCreate can restore it, including when the system
     * recreates the fragment from its arguments.
     */
    public static MeetingsFragment newInstance(UserEvent event) {
        MeetingsFragment fragment = new MeetingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EVENT_BUNDLE, event);
        fragment.setArguments(args);
        return fragment;
    }

    public MeetingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            event = getArguments().getParcelable(EVENT_BUNDLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (BaseActivity) getActivity();
        parent.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meetings, container, false);
        // Both presenters are created with each new view, so a recreated view starts with a fresh
        // load counter.
        meetingsPresenter = new MeetingsPresenterImpl(this);
        resourcePresenter = new ResourcePresenterImpl(this);
        userProfile = DataProvider.getInstance().getUserProfile();


        meetingDetailsLayout = rootView.findViewById(R.id.meetingDetailsLayout);
        eventTitleText = rootView.findViewById(R.id.eventTitleText);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        meetingsListView = rootView.findViewById(R.id.meetingsListView);
        eventDetailsLayout = rootView.findViewById(R.id.eventDetailsLayout);
        eventNameText = rootView.findViewById(R.id.nameText);
        eventDateText = rootView.findViewById(R.id.dateText);
        eventVenueText = rootView.findViewById(R.id.venueText);
        eventDetailsText = rootView.findViewById(R.id.detailsText);
        resourcesContainer = rootView.findViewById(R.id.container_resources);
        emptyText = rootView.findViewById(R.id.emptyText);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Without an event no listeners are wired and no load starts.
        if (event != null) {
            // The venue is styled as a link and made clickable only when both coordinates are
            // non-null and non-empty; onClick then hands the event to the host.
            if (event.getLatitude() != null && !event.getLatitude().isEmpty() &&
                    event.getLongitude() != null &&
                    !event.getLongitude().isEmpty()) {
                eventVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHeadBlue);
                eventVenueText.setOnClickListener(this);
            } else eventVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHead);

            swipeRefreshLayout.setColorSchemeResources(R.color.blue_light);

            meetingsListView.setOnItemClickListener(this);
            swipeRefreshLayout.setOnRefreshListener(this);

            ImageButton resourcesButton = rootView.findViewById(R.id.resourcesButton);
            resourcesButton.setOnClickListener(this);

            initTexts(event);
            // Must run after the view lookups above, since it toggles layouts and may start the
            // load at once.
            handleScreenTransitions(event);
        } else showNoEventSelected();


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentInteractionListener; any other activity fails here with
        // a readable message rather than later on a callback.
        try {
            interactionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            UserMeeting meeting = (UserMeeting) adapter.getItem(position);
            // Tablets show the meeting beside the list, so only the meeting is passed; phones also
            // pass the meeting name view as the shared element for the detail screen.
            if (getResources().getBoolean(R.bool.isTablet))
                // load detail in fragment
                interactionListener.onMeetingSelected(meeting);
            else {
                // pass the meeting name view as the shared element anchor
                View anchor = view.findViewById(R.id.meetingNameText);
                interactionListener.onMeetingSelected(meeting, anchor);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner runs for a fixed 1000 ms before the connectivity check; the
            // progress bar shown by initLoad then covers the actual load.
            swipeRefreshLayout.setRefreshing(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may have left the screen within the second.
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    if (parent.isConnected()) initLoad();
                    else parent.showMessage(getResources().getString(R.string.message_no_network));
                }
            }, 1000);
        } catch (Exception ignored) {}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Shows progress first; the resource presenter ends in navigateToResources,
            // onNoResourcesAvailable or onResourceLoadFailed, and each of those hides it again.
            case R.id.resourcesButton:
                try {
                    loadDataStarted();
                    resourcePresenter.getResources(true, event.getId());
                } catch (Exception ignored) {}
                break;
            case R.id.venueText:
                try {
                    interactionListener.onVenueClicked(event);
                } catch (Exception ignored) {}
                break;
        }
    }

    @Override
    public void loadDataStarted()  {
        try {
            showProgress();
        } catch (Exception ignored) {}
    }

    @Override
    public void loadDataSuccessful() {
        try {
            hideProgress();
            // Reads the meetings from the shared DataProvider by event id rather than from the
            // presenter; if this throws, the catch leaves progress hidden and the layout
            // unchanged.
            List<UserMeeting> resource = DataProvider.getInstance()
                    .getUserEvent(event.getId())
                    .getMeetings();
            // An empty list gives the same screen as an event whose meeting count is zero: details
            // shown, search hidden.
            if (resource.size() <= 0) toggleEventLayout(true);
            else {
                toggleEventLayout(false);
                adapter = new MeetingsAdapter(resource, filterListener);
                meetingsListView.setAdapter(adapter);
                meetingsListView.setVisibility(View.VISIBLE);
                // The host is told only when the list has at least one meeting.
                interactionListener.onMeetingsLoaded();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void loadDataFailed() {
        try {
            hideProgress();
            toggleEventLayout(true);
        } catch (Exception ignored) {}
    }

    /**
     * Hides progress and restarts both loads; the presenter starts a re-login separately and
     * loads again after it. Without a session id the restart would expire again at once, so it
     * waits for that login.
     */
    @Override
    public void sessionExpired() {
        try {
            hideProgress();
            if (DataProvider.getInstance().getUserCreds().getSessionId() != null) initLoad();
        } catch (Exception ignored) {}
    }

    @Override
    public void initLoad() {
        try {
            // Resets the presenter's counter and flags and shows progress; both requests below
            // must report back before any result reaches this view.
            meetingsPresenter.onLoadDataStarted();
            meetingsPresenter.loadMeetings(event.getId());
            // The two requests start back to back and run in parallel; the presenter does not
            // depend on which finishes first.
            meetingsPresenter.loadAttendance(userProfile.getId(), event.getId());
        } catch (Exception ignored) {}
    }

    @Override
    public void showProgress() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    @Override
    public void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    @Override
    public void showNoEventSelected() {
        // One of four screen states; each state sets all five views, so switching from any other
        // state leaves nothing stale.
        try {
            emptyText.setText(getString(R.string.message_select_event));
            meetingDetailsLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            eventDetailsLayout.setVisibility(View.GONE);
            resourcesContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    @Override
    public void showEmpty() {
        try {
            // An event without meetings uses the same screen as its details.
            showDetails();
        } catch (Exception ignored) {}
    }

    @Override
    public void showFilterResultsEmpty() {
        try {
            emptyText.setText(getString(R.string.message_meetings_filtered_no_data));
            // Keeps the header but hides the list, so the message takes its place while a search
            // filter matches nothing.
            meetingDetailsLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            eventDetailsLayout.setVisibility(View.GONE);
            resourcesContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    @Override
    public void showDetails() {
        try {
            // Details state: event name, dates, venue and details with the resources control.
            meetingDetailsLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            eventDetailsLayout.setVisibility(View.VISIBLE);
            resourcesContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    @Override
    public void showList() {
        try {
            // List state: header and list shown, message and event details hidden.
            meetingDetailsLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            eventDetailsLayout.setVisibility(View.GONE);
            resourcesContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    @Override
    public void navigateToResources()  {
        try {
            hideProgress();
            interactionListener.onResourcesClicked(true, event.getId());
        } catch (Exception ignored) {}
    }

    @Override
    public void onNoResourcesAvailable() {
        try {
            hideProgress();
            parent.showMessage(getString(R.string.message_event_no_resources));
        } catch (Exception ignored) {}
    }

    @Override
    public void onResourceLoadFailed() {
        try {
            hideProgress();
            parent.showMessage(getString(R.string.message_failed_to_load_resources));
        } catch (Exception ignored) {}
    }

    @Override
    public void showResourcesControl() {
        try {
            resourcesContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }
    @Override
    public void hideResourcesControl() {
        try {
            resourcesContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    public void onQueryTextChange(String newText) {
        // Before the first non-empty load there is no adapter, so typing does nothing; filter
        // results come back through filterListener.
        if (adapter != null) adapter.getFilter().filter(newText);
    }

    private void handleScreenTransitions(UserEvent event) {
        // Example: a count whose toString is "3" parses to 3.0 and selects the list; null or an
        // unparsable value leaves 0 and selects the details.
        double meetingCount = 0;

        try {
            if (event.getMeetingCount() == null) meetingCount = 0;
            else meetingCount = Double.valueOf(event.getMeetingCount().toString());
        } catch (NumberFormatException e) {        e.printStackTrace();       }

        if (meetingCount <= 0) {
            toggleEventLayout(true);
            // The transition name goes on the layout being made visible, so the incoming shared
            // element lands on what the user sees.
            ViewCompat.setTransitionName(eventDetailsLayout, VIEW_NAME_CONTAINER);
        } else {
            toggleEventLayout(false);
            ViewCompat.setTransitionName(meetingDetailsLayout, VIEW_NAME_CONTAINER);
        }

        // Tablets and pre-Lollipop devices go on at once; on Lollipop and later a phone defers
        // until the shared element enter transition ends, unless the window has none.
        if (getResources().getBoolean(R.bool.isTablet))
            toggleDisplay(event);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!addTransitionListener())
                    toggleDisplay(event);
            } else toggleDisplay(event);
        }
    }

    private void initTexts(UserEvent event) {
        String date = StringHelper.getEventDates(event.getDateFrom(), event.getDateTo());
        String venue = StringHelper.getVenue(event.getVenue());
        String details = StringHelper.getDetails(event.getDetails());
        eventTitleText.setText(event.getName());
        eventNameText.setText(event.getName());
        eventDateText.setText(date);
        eventVenueText.setText(venue);
        eventDetailsText.setText(details);
    }

    private void toggleDisplay(UserEvent event) {
        // Parses the meeting count the same way as handleScreenTransitions and loads only when it
        // is above zero; with zero there is nothing to fetch, so search is hidden instead.
        double meetingCount = 0;

        try {
            if (event.getMeetingCount() == null)
                meetingCount = 0;
            else {
                meetingCount = Double.valueOf(event.getMeetingCount().toString());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (meetingCount > 0) initLoad();

        // The transition can end after detach, when the listener is null.
        try {
            if (meetingCount > 0) interactionListener.showSearch();
            else interactionListener.hideSearch();
        } catch (Exception ignored) {}

    }

    private void toggleEventLayout(boolean show) {
        try {
            // true shows the event details and hides search; false shows the list and search.
            if (show) {
                interactionListener.hideSearch();
                showDetails();
            } else {
                interactionListener.showSearch();
                showList();
            }
        } catch (Exception ignored) {}
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        Transition transition = getActivity().getWindow().getSharedElementEnterTransition();
        boolean added;
        if (transition != null) {
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionCancel(Transition transition) {
                    // A cancelled transition only removes the listener; toggleDisplay runs only
                    // from onTransitionEnd.
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    toggleDisplay(event);
                    // Removed after one use so a later run of the same window transition does not
                    // start another load.
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionPause(Transition transition) {}

                @Override
                public void onTransitionResume(Transition transition) {}

                @Override
                public void onTransitionStart(Transition transition) {}
            });
            added = true;
        } else added = false;
        return added;
    }

    /**
     * An instance field initializer, so it exists from construction, before loadDataSuccessful
     * builds any adapter with it.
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

    /**
     * Must be implemented by the host activity, as onAttach enforces.
     */
    public interface FragmentInteractionListener {
        void showSearch();
        void hideSearch();
        void onVenueClicked(UserEvent event);
        void onMeetingSelected(UserMeeting meeting, View anchor);
        void onMeetingSelected(UserMeeting meeting);
        /**
         * This fragment always passes true together with the event id.
         */
        void onResourcesClicked(boolean isEvent, String id);
        void onMeetingsLoaded();
    }
}
