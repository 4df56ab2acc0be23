package ph.quasator.android.fragment.notification;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

public class NotificationPresenterImpl implements NotificationPresenter {

	private final NotificationView view;
	private final NotificationWorker worker;

	public NotificationPresenterImpl(NotificationView view) {
		this.view = view;
		worker = new NotificationWorkerImpl(this);
	}

	@Override
	public void loadData() {
		worker.loadData();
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

	/**
	 * Hides the dialog, then logs in again with the stored credentials. On success the load is
	 * retried and can return here if the session is still rejected. A failed login or a full
	 * executor is reported as a load failure.
	 */
	@Override
	public void onSessionExpired() {
		view.sessionExpired();

		UserCreds userCreds = DataProvider.getInstance().getUserCreds();

		final RBLoginTask task = new RBLoginTask(new LoginListener() {

			@Override
			public void onLoginSuccessful() {
				worker.loadData();
			}

			@Override
			public void onLoginFailed() {
				onLoadDataFailed();
			}

		});

		try {
			// The thread pool lets the login run alongside other tasks instead of queueing behind
			// serial ones.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
		} catch (RejectedExecutionException e) {
			onLoadDataFailed();
		}
	}

}
