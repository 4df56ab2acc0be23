/*
 * View contract for destinations: the load-state callbacks from LoadDataEvents, plus createPins,
 * which takes the user destinations and may throw.
 */
package ph.quasator.android.fragment.destinations;

import java.util.List;

import ph.quasator.android.model.UserDestination;
import ph.quasator.android.util.listener.LoadDataEvents;

public interface DestinationsView extends LoadDataEvents {
    void createPins(List<UserDestination> userDestinations) throws Exception;
}
