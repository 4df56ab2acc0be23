/*
 * Screen callbacks for showing or hiding resource controls and for reacting to load outcomes.
 */
package ph.quasator.android.resources;

public interface ResourceView {

    void showResourcesControl();

    void hideResourcesControl();

    void navigateToResources();

    void onNoResourcesAvailable();

    void onResourceLoadFailed();
}
