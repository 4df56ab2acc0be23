/*
 * Starts the attendance load and the exchange load that follows it.
 */
package ph.quasator.android.fragment.exchange;

public interface ExchangeWorker
{
    void loadAttendance();

    void loadExchange();
}
