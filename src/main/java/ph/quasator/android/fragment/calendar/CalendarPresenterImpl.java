/*
 * Combines two separately loaded components, meetings and events, into one outcome for the
 * CalendarView. Each component callback records its flag and increments componentsLoaded. Only the
 * callback that brings the count to COMPONENTS_COUNT reports success, reports failure, or starts a
 * single re-login that reruns the load. The worker receives this presenter at construction, and
 * DataProvider's functions-loaded flag follows the final outcome.
 */
package ph.quasator.android.fragment.calendar;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class CalendarPresenterImpl implements CalendarPresenter {

    /**
     * Number of component callbacks to wait for before the view hears an outcome.
     */
    private static final int COMPONENTS_COUNT = 2;

    private final CalendarView view;
    private final CalendarWorker worker;

    private int componentsLoaded;
    private boolean meetingsLoaded;
    private boolean eventsLoaded;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public CalendarPresenterImpl(CalendarView view) {
        this.view = view;
        this.worker = new CalendarWorkerImpl(this);
        componentsLoaded = 0;
        meetingsLoaded = false;
        eventsLoaded = false;
    }

    @Override
    public void loadData() {
        worker.loadData();
    }

    @Override
    public void onAttendanceLoadSuccessful() {
        worker.loadMeetings();
        worker.loadAttendance();
    }

    @Override
    public void onAttendanceLoadFailed() {
        view.loadDataFailed();
    }

    @Override
    public void onMeetingsLoaded() {
        meetingsLoaded = true;
        componentsLoaded++;

        // Example: if meetings answer first, the count is 1 and events are not yet loaded, so this
        // routes to onLoadDataFailed, which waits; when events then succeed, the count is 2 and
        // the view gets loadDataSuccessful.
        onLoadDataSuccessful();
    }

    @Override
    public void onMeetingsLoadFailed() {
        meetingsLoaded = false;
        componentsLoaded++;
        onLoadDataFailed();
    }

    @Override
    public void onMeetingsLoadExpired() {
        meetingsLoaded = false;
        componentsLoaded++;
        onSessionExpired();
    }

    @Override
    public void onEventsLoaded() {
        eventsLoaded = true;
        componentsLoaded++;
        onLoadDataSuccessful();
    }

    @Override
    public void onEventsLoadFailed() {
        eventsLoaded = false;
        componentsLoaded++;
        onLoadDataFailed();
    }

    @Override
    public void onEventsLoadExpired() {
        eventsLoaded = false;
        componentsLoaded++;
        onSessionExpired();
    }

    @Override
    public void onLoadDataStarted() {
        // Resets the counter and flags so a new round waits for both components again.
        componentsLoaded = 0;
        meetingsLoaded = false;
        eventsLoaded = false;
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        // Success needs both components loaded. One failed component means the view sees a
        // failure once both have answered.
        if (meetingsLoaded && eventsLoaded) {
            signedInAgain = false;
            view.loadDataSuccessful();
            DataProvider.getInstance().setFunctionsLoaded(true);
        } else {
            onLoadDataFailed();
        }
    }

    @Override
    public void onLoadDataFailed() {
        // Does nothing with fewer than two answers; with two it reports failure, for example when
        // meetings loaded but events failed.
        if (componentsLoaded == COMPONENTS_COUNT) {
            signedInAgain = false;
            view.loadDataFailed();
            DataProvider.getInstance().setFunctionsLoaded(false);
        }
    }

    @Override
    public void onSessionExpired() {
        // Only the callback that makes the count two acts; an expiry reported first is left to
        // whichever callback answers second.
        if (componentsLoaded == COMPONENTS_COUNT) {
            // A session rejected again right after a fresh login is a failure, not a new login.
            if (signedInAgain) {
                onLoadDataFailed();
                return;
            }

            // GET CURRENT CREDENTIALS
            UserCreds creds = DataProvider.getInstance().getUserCreds();

            // ATTEMPT TO LOGIN AGAIN
            RBLoginTask loginTask = new RBLoginTask(
                new LoginListener() {
                    @Override
                    public void onLoginSuccessful() {
                        // Set before reloading, so an expiry in the retried round ends as a
                        // failure instead of another login.
                        signedInAgain = true;
                        worker.loadData();
                    }

                    @Override
                    public void onLoginFailed() {
                        onLoadDataFailed();
                    }
                }
            );

            try {
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);
            } catch (RejectedExecutionException e) {
                onLoadDataFailed();
            }
        }
    }
}
