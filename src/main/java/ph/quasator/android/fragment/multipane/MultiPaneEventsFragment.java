/*
 * Hosts three side-by-side panes: events in the master pane, meetings in the list pane, and
 * meeting details in a third pane that stays hidden until a meeting is shown. onCreateView fills
 * the first two panes in one transaction and must run before the other methods, since they use the
 * container fields it sets. onShowListDetails reveals and reweights the details pane, then puts a
 * new details fragment for the given meeting into it. The two dialog methods forward to the latest
 * details fragment and do nothing until one exists.
 */
package ph.quasator.android.fragment.multipane;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import ph.quasator.android.R;
import ph.quasator.android.fragment.events.EventsFragment;
import ph.quasator.android.fragment.meetingdetails.MeetingDetailsFragment;
import ph.quasator.android.fragment.meetings.MeetingsFragment;
import ph.quasator.android.model.UserMeeting;

public class MultiPaneEventsFragment extends Fragment {

	/**
	 * Once details are shown, the master and list panes get weight 2 and the details pane weight
	 * 1, so spare row width splits 2:2:1.
	 */
	private static final float LAYOUT_WEIGHT = 1f;
	private static final float ACTIVE_LAYOUT_WEIGHT = 2f;

	private RelativeLayout masterContainer;
	private RelativeLayout listContainer;
	private RelativeLayout listDetailsContainer;

	private MeetingsFragment meetingsFragment;
	private MeetingDetailsFragment meetingDetailsFragment;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	public static MultiPaneEventsFragment newInstance() {
		MultiPaneEventsFragment fragment = new MultiPaneEventsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_multipane_events, container, false);

		masterContainer = rootView.findViewById(R.id.container_master);
		listContainer = rootView.findViewById(R.id.container_list);
		listDetailsContainer = rootView.findViewById(R.id.container_list_details);

		EventsFragment eventsFragment = EventsFragment.newInstance();
		meetingsFragment = MeetingsFragment.newInstance(null);

		// Both panes are filled in a single transaction, so they appear together with the same
		// push-up animation.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
		fragmentTransaction.replace(R.id.container_master, eventsFragment);
		fragmentTransaction.replace(R.id.container_list, meetingsFragment);
		fragmentTransaction.commit();

		// The details pane starts hidden; onShowListDetails tests for GONE to tell whether it must
		// set the pane weights and reveal it.
		listDetailsContainer.setVisibility(View.GONE);

		return rootView;
	}

	public void onShowListDetails(UserMeeting meeting) {
		// Weights are applied only while the pane is hidden, so repeated selections swap the
		// content without reapplying the layout.
		if(listDetailsContainer.getVisibility() == View.GONE) {
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, LAYOUT_WEIGHT);
			TableRow.LayoutParams activeParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, ACTIVE_LAYOUT_WEIGHT);

			masterContainer.setLayoutParams(activeParams);
			listContainer.setLayoutParams(activeParams);
			listDetailsContainer.setLayoutParams(params);

			listDetailsContainer.setVisibility(View.VISIBLE);
		}

		// A fresh details fragment is made on every call, and the field keeps only the latest one
		// for the dialog methods to forward to.
		meetingDetailsFragment = MeetingDetailsFragment.newInstance(meeting);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
		fragmentTransaction.replace(R.id.container_list_details, meetingDetailsFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Replaces the list pane with a new meetings fragment, without animation, then hides the
	 * details pane; the details fragment field stays set.
	 */
	public void onHideMeetings() {
		try {
			meetingsFragment = MeetingsFragment.newInstance(null);

			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container_list, meetingsFragment);
			fragmentTransaction.commit();

			onHideListDetails();
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * Only the visibility changes; the details fragment stays attached and the other panes keep
	 * the weights set earlier until the next reveal.
	 */
	public void onHideListDetails() {
		try {
			listDetailsContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * The null check covers calls made before any meeting has been shown.
	 */
	public void showLeaveMeetingDialog() {
		try {
			if(meetingDetailsFragment != null) {
				meetingDetailsFragment.showLeaveMeetingDialog();
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	public void attendMeeting() {
		try {
			if(meetingDetailsFragment != null) {
				meetingDetailsFragment.attendMeeting();
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

}
