/*
 * Contract for starting a notification load and receiving load results.
 */
package ph.quasator.android.fragment.notification;

import ph.quasator.android.util.listener.LoadDataListener;

public interface NotificationPresenter extends LoadDataListener {

	void loadData();

}
