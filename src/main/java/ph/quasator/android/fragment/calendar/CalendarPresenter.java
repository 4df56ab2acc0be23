/*
 * Presenter contract for the calendar: it starts the load and receives per-component results for
 * attendance, meetings and events, on top of LoadDataListener.
 */
package ph.quasator.android.fragment.calendar;

import ph.quasator.android.util.listener.LoadDataListener;

public interface CalendarPresenter extends LoadDataListener {
    void loadData();
    void onAttendanceLoadSuccessful();
    void onAttendanceLoadFailed();
    void onMeetingsLoaded();
    void onMeetingsLoadFailed();
    void onMeetingsLoadExpired();

    void onEventsLoaded();
    void onEventsLoadFailed();
    void onEventsLoadExpired();
}
