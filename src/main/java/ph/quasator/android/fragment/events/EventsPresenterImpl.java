/*
 * Presenter for the events list. loadEvents hands off to an EventsWorkerImpl it creates, and the
 * worker's callbacks pass straight to the view. An expired session triggers one login through
 * RBLoginTask with the stored credentials, followed by one retried load. A failed login, a
 * rejected login task or another expiry during the retry ends as a failed load. Unlike the
 * destinations presenter, it does not record the outcome in DataProvider.
 */
package ph.quasator.android.fragment.events;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class EventsPresenterImpl implements EventsPresenter {
    private final EventsView view;
    private final EventsWorker worker;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public EventsPresenterImpl(EventsView view) {
        this.view = view;
        worker = new EventsWorkerImpl(this);
    }

    @Override
    public void loadEvents() {
        worker.loadEvents();
    }

    @Override
    public void onLoadDataStarted() {
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        // Each final outcome clears the flag, so an expiry in a later load may log in again.
        signedInAgain = false;
        view.loadDataSuccessful();
    }

    @Override
    public void onLoadDataFailed() {
        signedInAgain = false;
        view.loadDataFailed();
    }

    @Override
    public void onSessionExpired() {
        view.sessionExpired();
        // A session rejected again right after a fresh login is a failure, not a new login.
        if (signedInAgain) {
            onLoadDataFailed();
            return;
        }
        final UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        final RBLoginTask task = new RBLoginTask(new LoginListener() {
            @Override
            public void onLoginSuccessful() {
                // Set before the retry, so an expiry reported by that retry ends as a failure
                // instead of looping through logins.
                signedInAgain = true;
                worker.loadEvents();
            }

            @Override
            public void onLoginFailed() {
                onLoadDataFailed();
            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        } catch (RejectedExecutionException e) {
            // If the login task is refused, no login callback will arrive, so the load is ended as
            // failed here.
            onLoadDataFailed();
        }
    }
}
