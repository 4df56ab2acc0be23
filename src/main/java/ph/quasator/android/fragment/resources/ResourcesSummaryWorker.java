/*
 * Contract for the summary screen's background work; it declares no methods.
 */
package ph.quasator.android.fragment.resources;

public interface ResourcesSummaryWorker {
}
