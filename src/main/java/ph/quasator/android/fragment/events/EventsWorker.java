/*
 * Single operation an events presenter calls to start loading the user's events.
 */
package ph.quasator.android.fragment.events;

public interface EventsWorker {
    void loadEvents();
}
