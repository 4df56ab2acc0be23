package ph.quasator.android.fragment.exchange;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.listener.LoginListener;
import ph.quasator.android.worker.rbapi.RBLoginTask;

/**
 * Relays worker results to the view, and recovers from an expired session by logging in again with
 * the stored credentials.
 */
public class ExchangePresenterImpl implements ExchangePresenter
{
    private final ExchangeView view;
    private final ExchangeWorker worker;
    // Set while the load retried after a fresh login runs.
    private boolean signedInAgain;

    public ExchangePresenterImpl(ExchangeView view)
    {
        this.view = view;
        // The worker keeps this presenter and reports back through it, so both are created
        // together.
        this.worker = new ExchangeWorkerImpl(this);
    }

    @Override
    public void loadAttendance()
    {
        worker.loadAttendance();
    }

    @Override
    public void loadExchange()
    {
        worker.loadExchange();
    }

    @Override
    public void onLoadDataStarted()
    {
        view.loadDataStarted();
    }

    @Override
    public void onLoadDataSuccessful()
    {
        signedInAgain = false;
        view.loadDataSuccessful();
    }

    @Override
    public void onLoadDataFailed()
    {
        signedInAgain = false;
        view.loadDataFailed();
    }

    @Override
    public void onSessionExpired()
    {
        view.sessionExpired();
        // A session rejected again right after a fresh login is a failure, not a new login.
        if (signedInAgain)
        {
            onLoadDataFailed();
            return;
        }

        /*
         * We should not show any error messages here since our session
         * has expired. We will just obtain a new session instead.
         */
        UserCreds userCreds = DataProvider.getInstance().getUserCreds();
        // After a successful re-login the whole chain restarts from attendance. A failed login or
        // a rejected executor ends as an ordinary load failure.
        RBLoginTask task = new RBLoginTask(new LoginListener()
        {
            @Override
            public void onLoginSuccessful()
            {
                signedInAgain = true;
                worker.loadAttendance();
            }

            @Override
            public void onLoginFailed()
            {
                onLoadDataFailed();
            }
        });

        try
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userCreds);
        }
        catch (RejectedExecutionException e)
        {
            onLoadDataFailed();
        }
    }
}
