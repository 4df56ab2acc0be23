package ph.quasator.android.fragment.calendar;

/**
 * Starts the calendar loads; each call returns before its data arrives.
 */
public interface CalendarWorker {

    /**
     * Load attendance list
     */
    void loadData();

    /**
     * Load meeting list
     */
    void loadMeetings();

    /**
     * Load event list
     */
    void loadAttendance();

}
