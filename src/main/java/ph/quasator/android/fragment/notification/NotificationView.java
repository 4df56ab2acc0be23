/*
 * Contract for the screen: load events, plus list, empty, filtered-empty and error states.
 */
package ph.quasator.android.fragment.notification;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface NotificationView extends LoadDataEvents {

	void updateList();
	void showError();
	void showEmpty();
	void showFilterResultsEmpty();
	void showList();

}
