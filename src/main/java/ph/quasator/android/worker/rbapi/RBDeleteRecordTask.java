/*
 * Deletes a record by id with an API GET request built from a URL template, then reports the
 * result to a TaskListener. The session id and record id are substituted into the path, and an I/O
 * failure sets the error flag. A reply matching the session-failure text triggers
 * onSessionExpired. Any other reply is parsed as an update response, and its status must be
 * exactly "ok" for success.
 */
package ph.quasator.android.worker.rbapi;

import com.google.gson.Gson;

import java.io.IOException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.rbapi.RBUpdateResponse;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBDeleteRecordTask extends RBTask
{
    private final String fieldId;

    private final TaskListener taskListener;

    /**
     * Reset at the start of doInBackground and set on IOException; onPostExecute checks it before
     * anything else.
     */
    private boolean error;

    public RBDeleteRecordTask(String fieldId, TaskListener taskListener)
    {
        super();
        this.fieldId = fieldId;
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params)
    {
        UserCreds userCreds = params[0];
        // Reset error flag
        error = false;
        String response = null;
        String path = Constants.RB_API + Constants.API_DELETE_RECORD;
        path = path.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        // The record id goes into the path as given, without URL encoding.
        path = path.replace(Constants.MARKER_ID_FIELD, fieldId);

        try
        {
            response = HttpHelper.executeGetRequest(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            error = true;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response)
    {
        if (error)
        {
            taskListener.onTaskError();
        }
        else if (validateResponse(response))
        {
            try
            {
                final Gson gson = new Gson();
                final RBUpdateResponse updateResponse = gson
                        .fromJson(response, RBUpdateResponse.class);
                // The comparison is case-sensitive, so "OK" counts as a failure.
                if (updateResponse.getStatus().equals("ok"))
                {
                    taskListener.onTaskSuccess();
                }
                else
                {
                    taskListener.onTaskError();
                }
            }
            catch(Exception e)
            {
                // Covers unparsable JSON, and a null parsed reply whose getStatus call throws.
                taskListener.onTaskError();
            }
        }
        else
        {
            // The reply matched the configured session-failure status and message.
            taskListener.onSessionExpired();
        }
    }
}
