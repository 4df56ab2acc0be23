/*
 * Sends one POST request with a prebuilt body off the UI thread and tells a TaskListener whether a
 * response came back. Success means only that HttpHelper returned a non-null string; the body
 * itself is not inspected.
 */
package ph.quasator.android.worker;

import android.os.AsyncTask;

import java.io.IOException;

import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;

public class PostRequestTask extends AsyncTask<Void, Void, String>
{
    private final TaskListener listener;
    private final String path;
    private final String param;
    
    public PostRequestTask(String path, String param, TaskListener listener)
    {
        this.path = path;
        this.param = param;
        this.listener = listener;
    }
    
    @Override
    protected String doInBackground(Void... params)
    {
        String response = null;
        try
        {
            response = HttpHelper.executePostRequest(path, param);
        }
        catch (IOException e)
        {
            // Do nothing
        }
        // Stays null when the request threw an IOException, and onPostExecute maps null to
        // onTaskError.
        return response;
    }
    
    @Override
    protected void onPostExecute(String response)
    {
        if(response != null)
        {
            // The listener must be non-null, because it is called without a check.
            listener.onTaskSuccess();
        }
        else
        {
            listener.onTaskError();
        }
    }
}
