package ph.quasator.android.fragment.exchange;

import ph.quasator.android.util.listener.LoadDataListener;

/**
 * Two-step load: attendance first, then exchanges. Outcomes reach the view through the
 * LoadDataListener callbacks.
 */
public interface ExchangePresenter extends LoadDataListener
{
    /**
     * Load attendance data from API.
     *
     * The method will invoke RBGetAttendanceTask and calls loadExchange() if it was successful.
     */
    void loadAttendance();

    /**
     * Load exchange data from API.
     */
    void loadExchange();
}
