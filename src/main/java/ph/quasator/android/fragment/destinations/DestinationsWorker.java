/*
 * Single operation a destinations presenter calls to start loading destination data.
 */
package ph.quasator.android.fragment.destinations;

public interface DestinationsWorker {
    void loadData();
}
