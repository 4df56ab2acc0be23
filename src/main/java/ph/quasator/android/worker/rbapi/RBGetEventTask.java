/*
 * Fetches events matching a caller-supplied criteria string and passes the raw response to
 * ParseFunctionTask. StringHelper.formatQuerySelector turns the criteria into a selector that
 * replaces the selector marker in the all-events query. The query is then URL-encoded into the
 * select-query URL with the session ID and a row window of 0 to 1000. onPostExecute checks in a
 * fixed order: a network failure goes to onTaskError, a response failing validateResponse goes to
 * onSessionExpired, and anything else is parsed on the thread pool.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetEventTask extends RBTask {

    private final String criteria;
    private final TaskListener taskListener;
    /**
     * Carries the network outcome from doInBackground to onPostExecute; cleared at the start of
     * each run.
     */
    private boolean error;

    public RBGetEventTask(String criteria, TaskListener taskListener) {
        this.criteria = criteria;
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params) {
        UserCreds userCreds = params[0];
        error = false;
        String response = null;
        String url = Constants.RB_API + Constants.API_SELECT_QUERY;
        String apiQueryString = Constants.API_QUERY_STRING_ALL_EVENTS;
        String encodedQueryString = "";

        // The selector is inserted before encoding, so whatever formatQuerySelector returns is
        // encoded along with the query text.
        apiQueryString = apiQueryString.replace(Constants.MARKER_QUERY_SELECTOR, StringHelper.formatQuerySelector(criteria));

        // insert session ID into request
        url = url.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        url = url.replace(Constants.MARKER_START_ROW_FIELD, "0");
        // Requests up to 1000 rows from row 0; matches beyond that are not returned.
        url = url.replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");

        try {
            encodedQueryString = URLEncoder.encode(apiQueryString, "UTF-8");
            url = url.replace(Constants.MARKER_QUERY_FIELD, encodedQueryString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // send HTTP Request
        try {
            response = HttpHelper.executeGetRequest(url);
        } catch (IOException e) {
            e.printStackTrace();
            // Leaves response null; the flag makes onPostExecute report onTaskError without
            // validating the missing body.
            error = true;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (error) {
            taskListener.onTaskError();
        } else {
            if (validateResponse(response)) {
                ParseFunctionTask parseResponseTask = new ParseFunctionTask(taskListener);
                try {
                    // Parsing runs off the main thread; if the pool rejects it, the listener still
                    // receives onTaskError.
                    parseResponseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                } catch (RejectedExecutionException e) {
                    taskListener.onTaskError();
                }
            } else {
                taskListener.onSessionExpired();
            }
        }
    }
}
