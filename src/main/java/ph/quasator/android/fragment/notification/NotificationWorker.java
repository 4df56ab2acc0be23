/*
 * Contract for fetching notifications for a presenter.
 */
package ph.quasator.android.fragment.notification;

public interface NotificationWorker {

	void loadData();

}
