/*
 * Presenter contract for events: start a load and receive its outcome callbacks.
 */
package ph.quasator.android.fragment.events;

import ph.quasator.android.util.listener.LoadDataListener;

public interface EventsPresenter extends LoadDataListener {
    void loadEvents();
}
