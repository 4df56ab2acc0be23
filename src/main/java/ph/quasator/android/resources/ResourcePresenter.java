/*
 * Contract for starting a resource load and receiving its success or failure.
 */
package ph.quasator.android.resources;

public interface ResourcePresenter {

    void getResources(boolean isEvent, String func);

    void onResourcesLoaded();

    void onResourcesLoadFailed();
}
