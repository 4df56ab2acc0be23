/*
 * View contract for events: load-state callbacks plus four ways to show the list's state.
 */
package ph.quasator.android.fragment.events;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface EventsView extends LoadDataEvents {
    void showEmpty();

    void showFilterResultsEmpty();

    void showError();

    void showList();
}
