/*
 * Combines two parallel requests, the meeting list and the user's attendance, into one outcome for
 * the MeetingsView. Each worker callback sets its request's flag and increments componentsLoaded.
 * Nothing reaches the view until the count equals COMPONENTS_COUNT, and the round succeeds only if
 * both flags are set. When the callback that completes the round is an expiry, the presenter runs
 * a fresh login and asks the view to load again, allowing one such retry. onLoadDataStarted must
 * open each round to reset the counter.
 */
package ph.quasator.android.fragment.meetings;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class MeetingsPresenterImpl implements MeetingsPresenter {
    private static final int COMPONENTS_COUNT = 2;
    private final MeetingsView view;
    private final MeetingsWorker worker;
    /**
     * Counts finished requests in the current round, whatever their outcome; because it is
     * compared with COMPONENTS_COUNT, a round needs one callback per request.
     */
    private int componentsLoaded;
    private boolean meetingsLoaded;
    private boolean attendanceLoaded;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public MeetingsPresenterImpl(MeetingsView view) {
        this.view = view;
        this.worker = new MeetingsWorkerImpl(this);
        this.componentsLoaded = 0;
        this.meetingsLoaded = false;
        this.attendanceLoaded = false;
    }

    @Override
    public void loadMeetings(String rbEventId) {
        worker.loadMeetings(rbEventId);
    }

    @Override
    public void loadAttendance(String rbParticipantId, String rbEventId) {
        worker.loadAttendance(rbParticipantId, rbEventId);
    }

    @Override
    public void onMeetingsLoaded() {
        meetingsLoaded = true;
        componentsLoaded++;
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
    public void onAttendanceLoaded() {
        attendanceLoaded = true;
        componentsLoaded++;

        onLoadDataSuccessful();
    }

    @Override
    public void onAttendanceLoadFailed() {
        attendanceLoaded = false;
        componentsLoaded++;
        onLoadDataFailed();
    }

    @Override
    public void onAttendanceLoadExpired() {
        attendanceLoaded = false;
        componentsLoaded++;
        onSessionExpired();
    }

    @Override
    public void onLoadDataStarted() {
        // Starts a new round: the counter and both success flags are reset.
        componentsLoaded = 0;
        meetingsLoaded = false;
        attendanceLoaded = false;
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        // Success is reported only when both the meetings flag and the attendance flag are true;
        // otherwise a failure is reported once both requests have finished.
        if (meetingsLoaded && attendanceLoaded) {
            signedInAgain = false;
            view.loadDataSuccessful();
        } else onLoadDataFailed();
    }

    @Override
    public void onLoadDataFailed() {
        // Example: meetings succeed first (count 1, flags incomplete, so this returns silently),
        // then attendance fails (count 2, and view.loadDataFailed runs once).
        if (componentsLoaded == COMPONENTS_COUNT) {
            signedInAgain = false;
            view.loadDataFailed();
        }
    }

    @Override
    public void onSessionExpired() {
        // Only the callback that completes the round acts. If meetings expire first and attendance
        // then fails, the round fails without a login; if attendance expires last, a login runs
        // even though meetings succeeded.
        if (componentsLoaded == COMPONENTS_COUNT) {
            // A session rejected again right after a fresh login is a failure, not a new login.
            if (signedInAgain) {
                onLoadDataFailed();
                return;
            }
            // The view hides its progress here; the login below runs in the background on the
            // thread pool.
            view.sessionExpired();
            UserCreds userCreds = DataProvider.getInstance().getUserCreds();
            final RBLoginTask task = new RBLoginTask(new LoginListener() {
                @Override
                public void onLoginSuccessful() {
                    signedInAgain = true;
                    // view.initLoad resets the counter and flags but keeps signedInAgain, so a
                    // second expiry in that round goes to onLoadDataFailed.
                    view.initLoad();
                }

                @Override
                public void onLoginFailed() {
                    // The count is still 2 from the finished round, so this failure reaches the
                    // view.
                    onLoadDataFailed();
                }
            });
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                // The count is still 2 here, so the view is told the load failed.
                onLoadDataFailed();
            }
        }
    }
}
