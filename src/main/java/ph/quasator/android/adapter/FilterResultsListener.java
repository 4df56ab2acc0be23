/*
 * Callback a filtering adapter fires after each query, reporting whether any rows remain.
 */
package ph.quasator.android.adapter;

public interface FilterResultsListener {
    void onHasData();
    void onListEmpty();
}
