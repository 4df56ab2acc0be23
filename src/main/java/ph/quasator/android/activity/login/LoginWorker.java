/*
 * Background steps of logging in: authenticate, load the user profile, register for push.
 */
package ph.quasator.android.activity.login;

import ph.quasator.android.util.listener.LoginListener;

public interface LoginWorker {
    void login(String username, String password, LoginListener loginListener);

    void getUserProfile();

    void registerForPush();
}
