/*
 * Display contract for the exchange screen: load callbacks plus list, empty and error states.
 */
package ph.quasator.android.fragment.exchange;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface ExchangeView extends LoadDataEvents
{
    void showEmpty();

    void showFilterResultsEmpty();

    void showError();

    void showList();
}
