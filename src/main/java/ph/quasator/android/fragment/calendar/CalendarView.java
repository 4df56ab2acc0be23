/*
 * Calendar view contract that adds nothing to the LoadDataEvents callbacks.
 */
package ph.quasator.android.fragment.calendar;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface CalendarView extends LoadDataEvents {
}
