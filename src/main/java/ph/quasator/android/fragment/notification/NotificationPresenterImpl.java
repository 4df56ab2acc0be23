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
	// Set while the load retried after a fresh login runs.
	private boolean signedInAgain;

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
		signedInAgain = false;
		view.loadDataSuccessful();
	}

	@Override
	public void onLoadDataFailed() {
		signedInAgain = false;
		view.loadDataFailed();
	}

	/**
	 * Hides the dialog, then logs in again with the stored credentials. On success the load is
	 * retried once; a session rejected again after that login, a failed login or a full executor
	 * is reported as a load failure.
	 */
	@Override
	public void onSessionExpired() {
		view.sessionExpired();
		if (signedInAgain) {
			onLoadDataFailed();
			return;
		}

		UserCreds userCreds = DataProvider.getInstance().getUserCreds();

		final RBLoginTask task = new RBLoginTask(new LoginListener() {

			@Override
			public void onLoginSuccessful() {
				signedInAgain = true;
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
