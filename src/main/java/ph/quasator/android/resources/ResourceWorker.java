/*
 * Starts a resource load, chosen by isEvent and func.
 */
package ph.quasator.android.resources;

public interface ResourceWorker {

    void getResources(boolean isEvent, String func);
}
