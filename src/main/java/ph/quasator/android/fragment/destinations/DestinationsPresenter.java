/*
 * Declares the single load request the destinations view makes, and inherits LoadDataListener's
 * callbacks.
 */
package ph.quasator.android.fragment.destinations;

import ph.quasator.android.util.listener.LoadDataListener;

public interface DestinationsPresenter extends LoadDataListener {

    /**
     * Load destination list
     */
    void loadData();
}
