/*
 * Shows the details of one function handed in through the fragment arguments. newInstance packs it
 * into a bundle, onCreate reads it back, and onCreateView either fills the text views or shows the
 * empty-state text when nothing arrived. The venue line is styled and made clickable only when the
 * function has coordinates. A click on it is passed to the host activity, which must implement
 * FragmentInteractionListener and is bound in onAttach.
 */
package ph.quasator.android.fragment.functiondetails;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.StringHelper;

public class FunctionDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set as the transition name of the scroll view, so a shared-element transition using the same
     * string can match the whole details container.
     */
    public static final String VIEW_NAME_CONTAINER = "detail:header:container";
    /**
     * Restored from the arguments in onCreate. It stays null when there are no arguments or no
     * value under the key, and onCreateView then hides the scroll view and shows the empty text.
     */
    private UserFunction function;

    private TextView functionNameText;
    private TextView functionDateText;
    private TextView functionDurationText;
    private TextView functionVenueText;
    private TextView functionDetailsText;

    private FragmentInteractionListener interactionListener;

    /**
     * The function travels as a parcelable under Constants.BUNDLE_USER_FUNCTION. The framework
     * keeps the arguments when it recreates the fragment, and onCreate reads the function back
     * from them.
     */
    public static FunctionDetailsFragment newInstance(UserFunction function) {
        FunctionDetailsFragment fragment = new FunctionDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constants.BUNDLE_USER_FUNCTION, function);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            function = getArguments().getParcelable(Constants.BUNDLE_USER_FUNCTION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity parent = (BaseActivity) getActivity();
        parent.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_function_details, container, false);

        functionNameText = rootView.findViewById(R.id.nameText);
        functionDateText = rootView.findViewById(R.id.dateText);
        functionDurationText = rootView.findViewById(R.id.durationText);
        functionVenueText = rootView.findViewById(R.id.venueText);
        functionDetailsText = rootView.findViewById(R.id.detailsText);

        ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        TextView emptyText = rootView.findViewById(R.id.emptyText);

        if (function != null) {
            scrollView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            // Set transition name
            ViewCompat.setTransitionName(scrollView, VIEW_NAME_CONTAINER);

            // The venue gets the blue style and a click listener only when both coordinates are
            // non-null and non-empty. For example, a latitude of "14.5" with a longitude of ""
            // falls to the plain style with no listener, so onClick never sees venueText for that
            // function.
            if (function.getLatitude() != null
                    && !function.getLatitude().isEmpty()
                    && function.getLongitude() != null
                    && !function.getLongitude().isEmpty()) {
                functionVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHeadBlue);
                functionVenueText.setOnClickListener(this);
            } else {
                functionVenueText.setTextAppearance(getActivity(), R.style.AppItemSubHead);
            }

            // Init texts
            initTexts(function);
        } else {
            scrollView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener. Otherwise the cast fails and is rethrown
        // with the activity's name, which stops the attach.
        try {
            interactionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FunctionDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to an activity it no
        // longer belongs to.
        interactionListener = null;
    }

    private void initTexts(UserFunction function) {
        String date;
        // The meeting-style date format is tried first. If it throws IndexOutOfBoundsException,
        // the same two dates are formatted with the event-style helper instead. Duration, venue
        // and details are built from the function without any fallback.
        try {
            date = StringHelper.getMeetingDates(function.getDateFrom(), function.getDateTo());
        } catch (IndexOutOfBoundsException e) {
            date = StringHelper.getEventDates(function.getDateFrom(), function.getDateTo());
        }
        String duration = StringHelper.getDuration(function.getDateFrom(), function.getDateTo());
        String venue = StringHelper.getVenue(function.getVenue());
        String details = StringHelper.getDetails(function.getDetails());

        functionNameText.setText(function.getName());
        functionDateText.setText(date);
        functionDurationText.setText(duration);
        functionVenueText.setText(venue);
        functionDetailsText.setText(details);
    }

    @Override
    public void onClick(View v) {
        // Only the venue id is dispatched. That listener is registered in onCreateView only when
        // coordinates exist, so other ids fall through to the default case.
        switch (v.getId()) {
            case R.id.venueText:
                interactionListener.onVenueClicked(function);
                break;
            default:
                break;
        }
    }

    public interface FragmentInteractionListener {
        void onVenueClicked(UserFunction function);
    }
}
