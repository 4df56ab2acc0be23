/*
 * Callbacks and UI actions that presenters call on a screen; BaseActivity implements every one.
 */
package ph.quasator.android.activity.base;

public interface BaseView {
    void onHasInternetConnection();
    void onNoInternetConnection();
    void showMessage(String message);
    void showProgressDialog();
    void hideProgressDialog();
    void showNotificationBadge();
    void hideNotificationBadge();
    void showLingeringMessage(String message);
}
