/*
 * Runs the meeting list and attendance requests as background tasks on AsyncTask's shared thread
 * pool, passing the stored user credentials. Each task's result is turned into the matching
 * presenter callback through that request's own listener. Without a session id no task starts, and
 * expiry is reported at once on the calling thread. A task the pool refuses is reported as a
 * failure.
 */
package ph.quasator.android.fragment.meetings;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetAttendanceTask;
import ph.quasator.android.worker.rbapi.RBGetMeetingsTask;

public class MeetingsWorkerImpl implements MeetingsWorker {
    private final MeetingsPresenter presenter;
    public MeetingsWorkerImpl(MeetingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadMeetings(String eventId) {

        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        // Get the meeting list
        if (userCreds.getSessionId() != null) {
            RBGetMeetingsTask task =
                    new RBGetMeetingsTask(eventId, meetingsListener);
            try {
                // Runs alongside the attendance task on the shared pool; if the pool refuses it,
                // the request is reported as failed so the presenter's round can still complete.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                presenter.onMeetingsLoadFailed();
            }
        } else presenter.onMeetingsLoadExpired();
    }


    @Override
    public void loadAttendance(String participantId, String eventId) {

        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        // Get the user attendance
        if (userCreds.getSessionId() != null) {
            RBGetAttendanceTask task =
                    new RBGetAttendanceTask(participantId, eventId, attendanceListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException e) {
                presenter.onAttendanceLoadFailed();
            }
        } else presenter.onAttendanceLoadExpired();
    }

    /**
     * Kept separate from attendanceListener so each result updates the right request's flag in the
     * presenter.
     */
    private final TaskListener meetingsListener = new TaskListener() {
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

    private final TaskListener attendanceListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            presenter.onAttendanceLoaded();
        }

        @Override
        public void onTaskError() {
            presenter.onAttendanceLoadFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onAttendanceLoadExpired();
        }
    };
}
