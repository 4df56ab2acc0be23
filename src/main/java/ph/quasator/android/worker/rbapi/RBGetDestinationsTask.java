/*
 * Loads the destination list into the DataProvider singleton and reports to a TaskListener.
 * doInBackground builds the select-query URL from the session ID, a row window of 0 to 1000 and
 * the URL-encoded destinations query, then sends a GET. On the main thread, onPostExecute sends a
 * network failure to onTaskError and a response failing the inherited validateResponse to
 * onSessionExpired. It passes any other response to a nested parse task on the thread pool, which
 * clears the stored destinations, adds one per row and then notifies the listener.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserDestination;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetDestinationsTask extends RBTask {

    private final TaskListener taskListener;
    /**
     * Set when the GET throws and read by onPostExecute; reset to false at the start of each run.
     */
    private boolean error;

    public RBGetDestinationsTask(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params) {
        UserCreds userCreds = params[0];
        error = false;
        String response = null;
        String url = Constants.RB_API + Constants.API_SELECT_QUERY;
        String apiQueryString = Constants.API_QUERY_STRING_DESTINATIONS;
        String encodedQueryString = "";

        // insert session ID into request
        url = url.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        url = url.replace(Constants.MARKER_START_ROW_FIELD, "0");
        // At most 1000 rows from row 0 are requested, so destinations beyond the first 1000 are
        // not loaded.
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
            // Leaves response null; onPostExecute tests this flag before validateResponse, so a
            // network failure never looks like an expired session.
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
                ParseDestinationsResponseTask parseDestinationsResponseTask = new ParseDestinationsResponseTask(taskListener);
                try {
                    // A refused submission to the shared pool is reported as onTaskError rather
                    // than left unanswered.
                    parseDestinationsResponseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                } catch (RejectedExecutionException e) {
                    taskListener.onTaskError();
                }
            } else {
                taskListener.onSessionExpired();
            }
        }
    }

    private class ParseDestinationsResponseTask extends AsyncTask<String, Void, Boolean> {

        private final TaskListener taskListener;

        public ParseDestinationsResponseTask(TaskListener taskListener) {
            this.taskListener = taskListener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean error = false;
            String resultStr = params[0];
            if (resultStr != null) {
                try {
                    // Cleared before the JSON is parsed, so a malformed body leaves the
                    // destination list empty instead of keeping the earlier one, and the task
                    // reports onTaskError.
                    DataProvider.getInstance().resetUserDestinationList();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<List<String>>>(){}.getType();
                    List<List<String>> destinations = gson.fromJson(resultStr, type);
                    // Rows need at least seven strings read by fixed position. Index 5 is stored
                    // as latitude and index 4 as longitude, so any change to the query's column
                    // order must be matched here.
                    for (List<String> destinationRow: destinations) {
                        UserDestination userDestination = new UserDestination();
                        userDestination.setId(destinationRow.get(0));
                        userDestination.setName(destinationRow.get(1));
                        userDestination.setDetails(destinationRow.get(2));
                        userDestination.setRichDetails(destinationRow.get(3));
                        userDestination.setLatitude(destinationRow.get(5));
                        userDestination.setLongitude(destinationRow.get(4));
                        userDestination.setFileUpload(destinationRow.get(6));
                        DataProvider.getInstance().addDestination(userDestination);
                    }
                } catch (Exception e) {
                    // Covers both malformed JSON and rows shorter than seven entries; rows added
                    // before the failure stay in the list.
                    error = true;
                }
            } else {
                error = true;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            // No loaded flag is set for destinations; the listener is the only signal.
            if (error) {
                taskListener.onTaskError();
            } else {
                taskListener.onTaskSuccess();
            }
        }
    }
}
