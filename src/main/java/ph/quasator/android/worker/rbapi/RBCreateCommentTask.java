/*
 * Creates a comment on an event by filling a GET URL template, then classifies the API reply for a
 * TaskListener. doInBackground URL-encodes the message and substitutes the session id, message and
 * event id into the path; an I/O failure sets the error flag. onPostExecute reports one of three
 * outcomes: an I/O error, a session-expired reply found by validateResponse, or a parsed reply
 * whose id decides success.
 */
package ph.quasator.android.worker.rbapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.rbapi.RBCreateCommentResponse;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBCreateCommentTask extends RBTask
{
    private final String id;

    private final TaskListener taskListener;

    /**
     * Set only in doInBackground and read in onPostExecute, to tell a failed request apart from a
     * null reply.
     */
    private boolean error;

    /**
     * Not final because doInBackground replaces it with its URL-encoded form. An AsyncTask
     * instance can execute only once, so the message is encoded once.
     */
    private String message;

    public RBCreateCommentTask(String message, String id,
            TaskListener taskListener)
    {
        super();
        this.message = message;
        this.id = id;
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params)
    {
        UserCreds userCreds = params[0];
        // Reset error flag
        error = false;

        String response = null;

        // Encoding is needed because the message goes inside the URL; for example, "see you"
        // becomes "see+you". UTF-8 is always supported, so the catch is not reached.
        try
        {
            // Encode the message
            message = URLEncoder.encode(message, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Do nothing
        }

        String path = Constants.RB_API + Constants.API_CREATE_COMMENTS;
        // The session id and event id must be non-null, because String.replace rejects a null
        // replacement.
        path = path.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        path = path.replace(Constants.MARKER_MESSAGE_FIELD, message);
        path = path.replace(Constants.MARKER_EVENT_ID_FIELD, id);
        try
        {
            response = HttpHelper.executeGetRequest(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Marks the failure, so onPostExecute reports an error rather than passing the null
            // reply to validation.
            error = true;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response)
    {

        // The error flag is checked first because validateResponse treats a null reply as valid.
        if (error)
        {
            taskListener.onTaskError();
        }
        else if (validateResponse(response))
        {
            try
            {
                final Gson gson = new Gson();
                final RBCreateCommentResponse createCommentResponse = gson
                        .fromJson(response, RBCreateCommentResponse.class);
                // An empty id counts as failure. Any exception while parsing or reading the reply
                // is also reported as an error below.
                if(!createCommentResponse.getId().isEmpty())
                {
                    taskListener.onTaskSuccess();
                }
                else
                {
                    taskListener.onTaskError();
                }
            }
            catch (Exception e)
            {
                taskListener.onTaskError();
            }
        }
        else
        {
            // validateResponse returned false: the reply matched the configured session-failure
            // status and message.
            taskListener.onSessionExpired();
        }
    }
}
