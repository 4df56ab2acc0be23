/*
 * Screen states and load control that the presenter and fragment drive, on top of the shared load
 * events.
 */
package ph.quasator.android.fragment.meetings;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface MeetingsView extends LoadDataEvents {
    void initLoad();
    void showProgress();
    void hideProgress();
    void showNoEventSelected();
    void showEmpty();
    void showFilterResultsEmpty();
    void showDetails();
    void showList();
}
