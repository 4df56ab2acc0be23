/*
 * Sends a forgot-password POST with form fields from the given map and reports only whether the
 * call threw. The UserCreds argument is ignored and no response is kept. onPostExecute therefore
 * receives null and never calls validateResponse.
 */
package ph.quasator.android.worker.rbapi;

import java.util.HashMap;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBForgotPasswordTask extends RBTask
{
    private HashMap<String, String> map;

    private TaskListener taskListener;

    private boolean error;

    public RBForgotPasswordTask(
            HashMap<String, String> map, TaskListener listener)
    {
        this.map = map;
        this.taskListener = listener;
        // Reset only here, not in doInBackground. An AsyncTask instance runs once, so each attempt
        // needs a new task.
        this.error = false;
    }

    @Override
    protected String doInBackground(UserCreds... params)
    {
        try
        {
            HttpHelper.executePostRequest(
                    Constants.RB_API_FORGOT_PASSWORD, map);
        }
        catch (Exception e)
        {
            // Catches every exception, not only I/O failures, so any failure in the helper ends in
            // onTaskError.
            error = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response)
    {
        if (error)
        {
            taskListener.onTaskError();
        }
        else
        {
            taskListener.onTaskSuccess();
        }
    }
}
