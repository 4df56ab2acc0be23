/*
 * Loads all events into the DataProvider singleton and reports to a TaskListener. doInBackground
 * puts the session ID, a row window of 0 to 1000 and the URL-encoded event query into the
 * select-query URL and sends a GET. onPostExecute reports a network failure as onTaskError and a
 * response rejected by the inherited validateResponse as onSessionExpired. Otherwise it starts a
 * nested parse task on the thread pool. That task rebuilds the event list, skips IDs already
 * present, sets the events-loaded flag and then notifies the listener.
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
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetEventsTask extends RBTask {

    private final TaskListener taskListener;
    /**
     * Set when the GET throws, read by onPostExecute; cleared at the start of each run.
     */
    private boolean error;

    public RBGetEventsTask(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params) {
        UserCreds userCreds = params[0];
        error = false;
        String response = null;
        String url = Constants.RB_API + Constants.API_SELECT_QUERY;
        String apiQueryString = Constants.API_QUERY_STRING_EVENT;
        String encodedQueryString = "";

        // insert session ID into request
        url = url.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        url = url.replace(Constants.MARKER_START_ROW_FIELD, "0");
        // Requests at most 1000 rows from row 0, so later events are not loaded.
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
            // response stays null; the flag keeps onPostExecute from validating or parsing it.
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
                ParseEventsResponseTask parseEventsResponseTask = new ParseEventsResponseTask(taskListener);
                try {
                    // Parsing stays off the main thread; a rejected submission is reported as
                    // onTaskError.
                    parseEventsResponseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                } catch (RejectedExecutionException e) {
                    taskListener.onTaskError();
                }
            } else {
                taskListener.onSessionExpired();
            }
        }
    }

    private class ParseEventsResponseTask extends AsyncTask<String, Void, Boolean> {

        private final TaskListener taskListener;

        public ParseEventsResponseTask(TaskListener taskListener) {
            this.taskListener = taskListener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean error = false;
            String resultStr = params[0];
            if (resultStr != null) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<List<String>>>(){}.getType();
                    List<List<String>> userEvents = gson.fromJson(resultStr, type);

                    // store our data
                    DataProvider.getInstance().resetEvents();
                    for (List<String> eventRow : userEvents) {
                        // The ID at index 0 is checked before any other column is read. A row that
                        // hasEvent reports as present is skipped whole, so it cannot fail on
                        // missing columns. An empty row still throws here.
                        if (!DataProvider.getInstance().hasEvent(eventRow.get(0))) {
                            // Rows that get past the check must hold nine strings, read by
                            // position 0 through 8; fewer throws and the whole parse reports an
                            // error.
                            UserEvent userEvent = new UserEvent();
                            userEvent.setId(eventRow.get(0));
                            userEvent.setName(eventRow.get(1));
                            userEvent.setDetails(eventRow.get(2));
                            userEvent.setMeetingCount(eventRow.get(3));
                            userEvent.setVenue(eventRow.get(4));
                            userEvent.setLatitude(eventRow.get(5));
                            userEvent.setLongitude(eventRow.get(6));
                            userEvent.setDateFrom(eventRow.get(7));
                            userEvent.setDateTo(eventRow.get(8));
                            DataProvider.getInstance().addEvent(userEvent);
                        }
                    }
                } catch (Exception e) {
                    error = true;
                }
            } else {
                error = true;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            if (error) {
                // The flag follows the outcome, so callers can tell a failed load from an empty
                // event list.
                DataProvider.getInstance().setEventsLoaded(false);
                taskListener.onTaskError();
            } else {
                DataProvider.getInstance().setEventsLoaded(true);
                taskListener.onTaskSuccess();
            }
        }
    }

}
