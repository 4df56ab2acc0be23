/*
 * Shows one meeting's details and runs its attendance and resources actions. The host activity
 * supplies the menu toggle and navigation through FragmentInteractionListener, and the
 * BaseActivity parent supplies the progress dialog and messages. onCreateView builds a
 * MeetingDetailsPresenterImpl, which owns the worker that sends attendance updates, and a
 * ResourcePresenterImpl for fetching resources. Both presenters call back into this fragment
 * through the view methods. The initial toggle state comes from the attendance map in
 * DataProvider's user profile. Later changes come from presenter callbacks, and these also show
 * the resources container while attending and hide it otherwise.
 */
package ph.quasator.android.fragment.meetingdetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.model.UserAttendance;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.resources.ResourcePresenter;
import ph.quasator.android.resources.ResourcePresenterImpl;
import ph.quasator.android.resources.ResourceView;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class MeetingDetailsFragment extends Fragment implements
        MeetingDetailsView,
        ResourceView,
        View.OnClickListener {

    /**
     * Applied to the meeting name text, so a shared-element transition can match the title under
     * this name.
     */
    public static final String VIEW_NAME_TITLE = "detail:header:title";
    private MeetingDetailsPresenter detailsPresenter;
    private ResourcePresenter resourcePresenter;

    private UserMeeting meeting;
    private BaseActivity parent;

    private TextView meetingNameText;
    private TextView meetingDateText;
    private TextView meetingVenueText;
    private TextView meetingDetailsText;
    private View resourcesContainer;

    /**
     * Bound to the dialog's positive button, which carries the cancel label. It only dismisses the
     * dialog.
     */
    private final DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    /**
     * Bound to the negative button, which carries the proceed label. The presenter records the
     * leave direction before the worker starts the request, so the later success or failure
     * callback sets the matching toggle.
     */
    private final DialogInterface.OnClickListener dialogProceed = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            detailsPresenter.leaveMeeting(meeting);
        }
    };

    private FragmentInteractionListener interactionListener;

    public static MeetingDetailsFragment newInstance(UserMeeting meeting) {
        MeetingDetailsFragment fragment = new MeetingDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constants.BUNDLE_USER_MEETING, meeting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            meeting = getArguments().getParcelable(Constants.BUNDLE_USER_MEETING);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the only place parent is assigned. loadDataStarted and all the progress and
        // message callbacks below go through it.
        parent = (BaseActivity) getActivity();
        parent.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meeting_details, container, false);

        // New presenters are built each time the view is created. Each MeetingDetailsPresenterImpl
        // builds its own worker, so attendance state is not shared across view recreations.
        detailsPresenter = new MeetingDetailsPresenterImpl(this);
        resourcePresenter = new ResourcePresenterImpl(this);

        meetingNameText = rootView.findViewById(R.id.nameText);
        meetingDateText = rootView.findViewById(R.id.dateText);
        meetingVenueText = rootView.findViewById(R.id.venueText);
        meetingDetailsText = rootView.findViewById(R.id.detailsText);
        resourcesContainer = rootView.findViewById(R.id.container_resources);
        ImageButton resourcesButton = rootView.findViewById(R.id.resourcesButton);
        resourcesButton.setOnClickListener(this);

        // With no meeting, the texts keep their layout defaults and no toggle state is sent to the
        // host.
        if (meeting != null) {
            // Set transition name
            ViewCompat.setTransitionName(meetingNameText, VIEW_NAME_TITLE);

            // This is the same coordinate rule as the venue styling elsewhere: both latitude and
            // longitude must be non-null and non-empty before the venue becomes clickable.
            if (meeting.getLatitude() != null
                    && !meeting.getLatitude().isEmpty()
                    && meeting.getLongitude() != null
                    && !meeting.getLongitude().isEmpty()) {
                meetingVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHeadBlue);
                meetingVenueText.setOnClickListener(this);
            } else {
                meetingVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHead);
            }

            // Init texts
            initTexts(meeting);

            // This runs inside onCreateView, which comes after onAttach, so interactionListener is
            // already bound when the toggle state is sent.
            initMenuToggle(meeting);
        }

        return rootView;
    }

    /**
     * Picks one of three states. If the user profile has no attendance record for the meeting's
     * event, the toggle is hidden. If the record lists this meeting, the host shows leave and the
     * resources container is shown. Otherwise the host shows attend and resources stay hidden.
     */
    public void initMenuToggle(UserMeeting meeting) {
        if (shouldShow(meeting)) {
            if (isAttending(meeting)) {
                interactionListener.onToggleToLeave();
                showResourcesControl();
            } else {
                interactionListener.onToggleToAttend();
                hideResourcesControl();
            }
        } else {
            interactionListener.onHideToggle();
            hideResourcesControl();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
    public void onClick(View view) {
        // A resources click opens the progress dialog before the request. ResourcePresenterImpl
        // then answers through navigateToResources, onNoResourcesAvailable or
        // onResourceLoadFailed, and each of these hides the dialog again.
        switch (view.getId()) {
            case R.id.venueText:
                interactionListener.onVenueClicked(meeting);
                break;
            case R.id.resourcesButton:
                loadDataStarted();
                resourcePresenter.getResources(false, meeting.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void attendMeeting() {
        detailsPresenter.attendMeeting(meeting);
    }

    @Override
    public void setAttendanceToggleToAttend() {
        interactionListener.onToggleToAttend();
        hideResourcesControl();
    }

    @Override
    public void setAttendanceToggleToLeave() {
        interactionListener.onToggleToLeave();
        showResourcesControl();
    }

    @Override
    public void showLeaveMeetingDialog() {
        // The message view is looked up only after show(), once the dialog content exists, and is
        // then set to 15sp and centred. Any exception from building or styling the dialog is
        // swallowed, so no dialog appears in that case.
        try {
            String message = getResources().getString(R.string.message_leave_meeting_confirmation);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.label_leave_meeting_cancel, dialogCancel);
            builder.setNegativeButton(R.string.label_leave_meeting_proceed, dialogProceed);

            AlertDialog alert = builder.create();
            alert.show();

            TextView messageView = alert.findViewById(android.R.id.message);
            messageView.setTextSize(15f);
            messageView.setGravity(Gravity.CENTER);
        } catch (Exception ignored) {}
    }

    @Override
    public void loadDataStarted() {
        parent.showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        parent.hideProgressDialog();
    }

    @Override
    public void loadDataFailed() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_load_data_failed));
    }

    @Override
    public void sessionExpired() {
        parent.hideProgressDialog();
    }

    @Override
    public void navigateToResources() {
        parent.hideProgressDialog();
        // The false flag and the meeting id match the arguments passed to getResources in onClick,
        // so the host opens resources for this meeting rather than for an event.
        interactionListener.onResourcesClicked(false, meeting.getId());
    }

    @Override
    public void onNoResourcesAvailable() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_meeting_no_resources));
    }

    @Override
    public void onResourceLoadFailed() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_failed_to_load_resources));
    }

    @Override
    public void onAttendUpdateFailed() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_request_failed));
    }

    @Override
    public void showResourcesControl() {
        resourcesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResourcesControl() {
        resourcesContainer.setVisibility(View.GONE);
    }

    private void initTexts(UserMeeting meeting) {
        String date = StringHelper.getMeetingDates(meeting.getDateFrom(), meeting.getDateTo());
        String venue = StringHelper.getVenue(meeting.getVenue());
        String details = StringHelper.getDetails(meeting.getDetails());

        meetingNameText.setText(meeting.getName());
        meetingDateText.setText(date);
        meetingVenueText.setText(venue);
        meetingDetailsText.setText(details);
    }

    /**
     * Returns true when the attendance map has an entry under the meeting's event id. Any
     * exception during the lookup, such as a missing profile, yields false, which hides the
     * toggle.
     */
    private boolean shouldShow(UserMeeting meeting) {
        boolean shown = false;
        try {
            UserAttendance attendance = DataProvider.getInstance().getUserProfile().getAttendanceMap().get(meeting.getEventId());
            if (attendance != null) {
                shown = true;
            }
        } catch (Exception ignored) {}

        return shown;
    }

    private boolean isAttending(UserMeeting meeting) {
        boolean attending = false;
        try {
            UserAttendance attendance = DataProvider.getInstance().getUserProfile().getAttendanceMap().get(meeting.getEventId());
            if (attendance != null && attendance.getMeetings() != null) {
                // Spaces are stripped and the list is split on commas, and then the whole id must
                // match one element. For example, "m1, m2,m3" becomes [m1, m2, m3], which contains
                // "m2" but not "m".
                attending = Arrays.asList(attendance.getMeetings().replace(" ", "").split(",")).contains(meeting.getId());
            } else {
                // parent is still null while the view is being created.
                ((BaseActivity) getActivity()).showMessage(getString(R.string.message_load_data_failed));
            }
        } catch (Exception ignored) {}

        return attending;
    }

    /**
     * Implemented by the host activity. The isEvent argument of onResourcesClicked tells the host
     * whether parentId names an event or a meeting.
     */
    public interface FragmentInteractionListener {
        void onToggleToAttend();
        void onToggleToLeave();
        void onHideToggle();
        void onVenueClicked(UserMeeting meeting);
        void onResourcesClicked(boolean isEvent, String parentId);
    }
}
