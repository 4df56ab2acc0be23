/*
 * Starts three background API loads (attendance, meetings and events) and reports each outcome to
 * the CalendarPresenter through its own TaskListener. Every load reads the shared credentials from
 * DataProvider and runs its task on AsyncTask's thread pool, so the loads can run at the same
 * time. A missing session id skips the task and goes straight to the listener's expired callback.
 * For the attendance load, a missing profile id does the same. If the pool rejects a task, the
 * listener's error callback runs instead.
 */
package ph.quasator.android.fragment.calendar;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetAttendanceTask;
import ph.quasator.android.worker.rbapi.RBGetEventTask;
import ph.quasator.android.worker.rbapi.RBGetMeetingTask;

public class CalendarWorkerImpl implements CalendarWorker {

    /**
     * Receives every callback. The listener fields read it only when a callback fires, so they see
     * it set even though their initializers run before the constructor body.
     */
    private final CalendarPresenter presenter;

    public CalendarWorkerImpl(CalendarPresenter presenter) {
        this.presenter = presenter;
    }

    /************
     * IMPL
     ************/

    @Override
    public void loadData() {
        // The start signal is sent before credentials are checked, so an expired session still
        // produces it, followed by the expiry callbacks.
        presenter.onLoadDataStarted();

        UserCreds creds = DataProvider.getInstance().getUserCreds();
        UserProfile profile = DataProvider.getInstance().getUserProfile();

        // Both the session id and the profile id are needed. If either is missing,
        // attendanceListener.onSessionExpired reports expiry for both meetings and events.
        if (creds.getSessionId() != null && profile.getId() != null) {
            RBGetAttendanceTask task = new RBGetAttendanceTask(profile.getId(),
                    attendanceListener);

            try {
                // The credentials travel as the task parameter. THREAD_POOL_EXECUTOR lets this
                // task run alongside the meeting and event tasks instead of queuing behind them
                // serially.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);

            } catch (RejectedExecutionException e) {
                // The executor throws this when it cannot accept more work, and it is reported
                // like any other load error.
                attendanceListener.onTaskError();
            }

        } else {
            attendanceListener.onSessionExpired();
        }
    }

    @Override
    public void loadMeetings() {
        UserCreds creds = DataProvider.getInstance().getUserCreds();

        if (creds.getSessionId() != null) {
            // The meeting ids come as a single string from StringHelper and are handed to the task
            // unchanged.
            String meetingIds = StringHelper.getMeetingsFromProfile();

            RBGetMeetingTask task = new RBGetMeetingTask(meetingIds, meetingListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);

            } catch (RejectedExecutionException e) {
                meetingListener.onTaskError();
            }

        } else {
            meetingListener.onSessionExpired();
        }
    }

    @Override
    public void loadAttendance() {
        UserCreds creds = DataProvider.getInstance().getUserCreds();

        if (creds.getSessionId() != null) {
            // This method fetches events with RBGetEventTask and reports through eventListener.
            String eventIds = StringHelper.getEventsFromProfile();

            RBGetEventTask task = new RBGetEventTask(eventIds, eventListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, creds);

            } catch (RejectedExecutionException e) {
                eventListener.onTaskError();
            }

        } else {
            eventListener.onSessionExpired();
        }
    }

    /********************
     * TASK LISTENERS
     ********************/

    /**
     * Listener used for getting attendance list
     */
    private final TaskListener attendanceListener = new TaskListener() {

        @Override
        public void onTaskSuccess() {
            presenter.onAttendanceLoadSuccessful();
            // The function list is reset only after the presenter has been told the load
            // succeeded.
            DataProvider.getInstance().resetUserFunctionList();
        }

        @Override
        public void onTaskError() {
            presenter.onAttendanceLoadFailed();
        }

        @Override
        public void onSessionExpired() {
            // Neither component can load without the attendance, so both answer as expired and
            // the presenter signs in again once its count is complete.
            presenter.onMeetingsLoadExpired();
            presenter.onEventsLoadExpired();
        }
    };

    /**
     * Get User meetings list
     */
    private final TaskListener meetingListener = new TaskListener() {

        @Override
        public void onTaskSuccess() {
            presenter.onMeetingsLoaded();
        }

        @Override
        public void onTaskError() {
            presenter.onMeetingsLoadFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onMeetingsLoadExpired();
        }
    };

    /**
     * Get User event list
     */
    private final TaskListener eventListener = new TaskListener() {

        @Override
        public void onTaskSuccess() {
            presenter.onEventsLoaded();
        }

        @Override
        public void onTaskError() {
            presenter.onEventsLoadFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onEventsLoadExpired();
        }
    };

}
