/*
 * Presenter contract that starts a login and also acts as the listener for both the login result
 * and the data loading that follows it.
 */
package ph.quasator.android.activity.login;

import ph.quasator.android.util.listener.LoadDataListener;
import ph.quasator.android.util.listener.LoginListener;

public interface LoginPresenter extends LoginListener, LoadDataListener {
    void login(String username, String password);
}
