/*
 * Fetches notifications in the background and reports the result to the presenter. loadData first
 * reports that loading has started. It then either runs the broadcast task on the shared thread
 * pool with the stored credentials or, if there is no session id, reports an expired session at
 * once. Task success, error and expired session each map to the matching presenter callback, and a
 * rejected executor is reported as a task error.
 */
package ph.quasator.android.fragment.notification;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetBroadcastTask;

public class NotificationWorkerImpl implements NotificationWorker {

	private final NotificationPresenter presenter;

	private final TaskListener listener = new TaskListener() {

		@Override
		public void onTaskSuccess() {
			presenter.onLoadDataSuccessful();
		}

		@Override
		public void onTaskError() {
			presenter.onLoadDataFailed();
		}

		@Override
		public void onSessionExpired() {
			presenter.onSessionExpired();
		}

	};

	public NotificationWorkerImpl(NotificationPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void loadData() {
		presenter.onLoadDataStarted();

		UserCreds userCreds = DataProvider.getInstance().getUserCreds();

		// With no session id, the presenter's re-login path runs, and that path calls loadData
		// again.
		if (userCreds.getSessionId() != null) {
			RBGetBroadcastTask task = new RBGetBroadcastTask(listener);

			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
			} catch (RejectedExecutionException e) {
				listener.onTaskError();
			}
		} else {
			listener.onSessionExpired();
		}
	}

}
