/*
 * Runs attendance updates as RBUpdateAttendanceTask jobs on AsyncTask's thread pool. Both public
 * methods follow the same order: signal the load start, check the stored session, then start the
 * task with a direction flag. Task results come back through one shared TaskListener, which
 * forwards them to the presenter.
 */
package ph.quasator.android.fragment.meetingdetails;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBUpdateAttendanceTask;

public class MeetingDetailsWorkerImpl implements MeetingDetailsWorker {

    private final MeetingDetailsPresenter presenter;

    public MeetingDetailsWorkerImpl(MeetingDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void leaveMeeting(UserMeeting meeting) {
        presenter.onLoadDataStarted();
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        // A null session id skips the network call and reports session expiry instead. The
        // load-start signal has already been sent by this point.
        if (userCreds.getSessionId() != null) {
            RBUpdateAttendanceTask task =
                    new RBUpdateAttendanceTask(meeting, false, attendanceListener);
            // The executor can reject the task when it cannot accept it. That rejection is
            // reported as an ordinary attendance failure, so the toggle reverts.
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException ignored) {
                presenter.onAttendanceUpdateFailed();
            }
        } else presenter.onSessionExpired();
    }

    @Override
    public void attendMeeting(UserMeeting meeting) {
        presenter.onLoadDataStarted();
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        if (userCreds.getSessionId() != null) {
            RBUpdateAttendanceTask task =
                    new RBUpdateAttendanceTask(meeting, true, attendanceListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            } catch (RejectedExecutionException ignored) {
                presenter.onAttendanceUpdateFailed();
            }
        } else presenter.onSessionExpired();
    }

    /**
     * Both directions share this listener. The presenter's stored direction, not the listener,
     * decides how a result is shown.
     */
    private final TaskListener attendanceListener = new TaskListener() {
        @Override
        public void onTaskSuccess() {
            // Marks functions as not loaded in DataProvider before the presenter updates the
            // toggle.
            DataProvider.getInstance().setFunctionsLoaded(false);
            presenter.onAttendanceUpdateSuccessful();
        }

        @Override
        public void onTaskError() {
            presenter.onAttendanceUpdateFailed();
        }

        @Override
        public void onSessionExpired() {
            presenter.onSessionExpired();
        }
    };
}
