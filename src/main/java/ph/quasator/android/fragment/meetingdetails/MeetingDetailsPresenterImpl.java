/*
 * Sits between MeetingDetailsView and MeetingDetailsWorkerImpl. Leave and attend requests go to
 * the worker, and worker results become toggle changes and progress updates on the view.
 */
package ph.quasator.android.fragment.meetingdetails;

import ph.quasator.android.model.UserMeeting;

public class MeetingDetailsPresenterImpl implements MeetingDetailsPresenter {

    private final MeetingDetailsView view;
    private final MeetingDetailsWorker worker;
    /**
     * This is the direction of the most recent request, set before the worker runs. It starts as
     * true and decides which toggle each result applies.
     */
    private boolean isAttending;

    public MeetingDetailsPresenterImpl(MeetingDetailsView view) {
        this.view = view;
        this.worker = new MeetingDetailsWorkerImpl(this);
        this.isAttending = true;
    }

    @Override
    public void leaveMeeting(UserMeeting meeting) {
        this.isAttending = false;
        worker.leaveMeeting(meeting);
    }

    @Override
    public void attendMeeting(UserMeeting meeting) {
        this.isAttending = true;
        worker.attendMeeting(meeting);
    }

    @Override
    public void onAttendanceUpdateSuccessful() {
        // On success the toggle shows the opposite action: after an attend the user can leave, and
        // after a leave the user can attend.
        if (isAttending) {
            view.setAttendanceToggleToLeave();
        } else {
            view.setAttendanceToggleToAttend();
        }
        onLoadDataSuccessful();
    }

    @Override
    public void onAttendanceUpdateFailed() {
        // On failure the toggle goes back to the action that was just tried, so the user can try
        // it again. onAttendUpdateFailed then hides progress and shows a message.
        if (isAttending) {
            view.setAttendanceToggleToAttend();
        } else {
            view.setAttendanceToggleToLeave();
        }
        view.onAttendUpdateFailed();
    }

    @Override
    public void onLoadDataStarted() {
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful() {
        view.loadDataSuccessful();
    }

    @Override
    public void onLoadDataFailed() {
        view.loadDataFailed();
    }

    @Override
    public void onSessionExpired() {
        view.loadDataFailed();
    }
}
