/*
 * Runs the remote loads behind the exchange screen as background tasks and reports each outcome to
 * ExchangePresenter. loadAttendance signals the start and runs RBGetAttendanceTask. That task's
 * success listener calls presenter.loadExchange, which runs RBGetExchangesTask, and only that
 * second task's success reports the whole load as successful. In both steps, a missing session id
 * is reported as an expired session, as is a missing profile id in the attendance step. A rejected
 * executor submission is reported as an error.
 */
package ph.quasator.android.fragment.exchange;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.rbapi.RBGetAttendanceTask;
import ph.quasator.android.worker.rbapi.RBGetExchangesTask;

public class ExchangeWorkerImpl implements ExchangeWorker
{
    private final ExchangePresenter presenter;

    public ExchangeWorkerImpl(ExchangePresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void loadAttendance()
    {
        /*
         * Notify view that we will start loading
         * data
         */
        presenter.onLoadDataStarted();

        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        UserProfile userProfile = DataProvider.getInstance().getUserProfile();

        // The attendance request needs both ids; if either is null, the request is skipped and the
        // session-expired path runs, where the presenter logs in again.
        if (userCreds.getSessionId() != null && userProfile.getId() != null)
        {
            RBGetAttendanceTask task = new RBGetAttendanceTask(
                    userProfile.getId(), attendanceListener
            );

            try
            {
                // The task runs on the shared thread pool; if the pool rejects it, this is
                // reported like a failed request.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            }
            catch (RejectedExecutionException e)
            {
                attendanceListener.onTaskError();
            }

        }
        else
        {
            /*
             * User profile may be empty so we consider this
             * session expired
             */
            attendanceListener.onSessionExpired();
        }
    }

    /**
     * There is no start notification here, because this step follows loadAttendance, which has
     * already shown progress.
     */
    @Override
    public void loadExchange()
    {
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();

        if (userCreds.getSessionId() != null)
        {
            String events = StringHelper.getEventsFromProfile();

            RBGetExchangesTask task = new RBGetExchangesTask(events, exchangeListener);

            try
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
            }
            catch (RejectedExecutionException e)
            {
                exchangeListener.onTaskError();
            }
        }
        else
        {
            exchangeListener.onSessionExpired();
        }
    }

    private final TaskListener attendanceListener = new TaskListener()
    {
        @Override
        public void onTaskSuccess()
        {
            // Attendance success only moves on to the exchange request; the view learns of success
            // only after that request succeeds.
            presenter.loadExchange();
        }

        @Override
        public void onTaskError()
        {
            presenter.onLoadDataFailed();
        }

        @Override
        public void onSessionExpired()
        {
            presenter.onSessionExpired();
        }
    };

    private final TaskListener exchangeListener = new TaskListener()
    {
        @Override
        public void onTaskSuccess()
        {
            presenter.onLoadDataSuccessful();
        }

        @Override
        public void onTaskError()
        {
            presenter.onLoadDataFailed();
        }

        @Override
        public void onSessionExpired()
        {
            presenter.onSessionExpired();
        }
    };
}
