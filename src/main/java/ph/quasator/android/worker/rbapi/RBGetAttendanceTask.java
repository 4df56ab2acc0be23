/*
 * Loads a participant's attendance records through the API's select-query endpoint and stores them
 * in the user profile held by DataProvider. The outer task builds the query, either for all events
 * or for one event when an event id was given. It URL-encodes the query into the path, together
 * with the session id and a row window of 0 to 1000, and runs the GET on a worker thread. Back on
 * the UI thread it checks for an I/O error, then for a session-expired reply. Only then does it
 * start the inner parse task on the thread pool, which gives the final outcome to the same
 * listener.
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

import ph.quasator.android.model.UserAttendance;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetAttendanceTask extends RBTask
{
    private final String participantId;

    /**
     * Null selects the all-events query; only the three-argument constructor sets an id.
     */
    private final String eventId;

    private final TaskListener taskListener;

    /**
     * Set when the GET throws; onPostExecute tests it before validating the reply.
     */
    private boolean error;

    public RBGetAttendanceTask(String participantId,
            TaskListener taskListener)
    {
        super();
        this.participantId = participantId;
        this.eventId = null;
        this.taskListener = taskListener;
    }

    public RBGetAttendanceTask(String participantId,
            String eventId, TaskListener taskListener)
    {
        super();
        this.participantId = participantId;
        this.eventId = eventId;
        this.taskListener = taskListener;
    }

    @Override
    protected String doInBackground(UserCreds... params)
    {
        UserCreds userCreds = params[0];
        // Reset error flag
        error = false;

        String response = null;

        String queryString;
        String path = Constants.RB_API
                + Constants.API_SELECT_QUERY;

        if (eventId == null)
        {
            queryString = Constants.API_QUERY_STRING_ATTENDANCE;
        }
        else
        {
            queryString = Constants.API_QUERY_STRING_ATTENDANCE_PER_EVENT;
            // Only the per-event query has an event id marker to fill.
            queryString = queryString.replace(Constants.MARKER_EVENT_ID_FIELD, eventId);
        }
        // Both query templates take the participant id.
        queryString = queryString.replace(Constants.MARKER_USER_ID, participantId);

        // The row window is fixed at start row 0 and at most 1000 rows, so records past the
        // thousandth are not fetched.
        path = path.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId())
                .replace(Constants.MARKER_START_ROW_FIELD, "0")
                .replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");

        try
        {
            // Only the query is URL-encoded, because it holds free text. The session id and row
            // numbers go into the path as they are.
            path = path.replace(Constants.MARKER_QUERY_FIELD,
                    URLEncoder.encode(queryString, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        try
        {
            response = HttpHelper.executeGetRequest(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Marks the failure so onPostExecute reports an error rather than validating a null
            // reply.
            error = true;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response)
    {

        // The error flag must come first because validateResponse treats a null reply as valid.
        if (error)
        {
            taskListener.onTaskError();
        }
        else if (validateResponse(response))
        {
            // Parsing runs as a second task, so the JSON work happens off the UI thread. The
            // listener is handed on, and only the inner task reports success.
            ParseAttendanceResponseTask task = new ParseAttendanceResponseTask(
                    taskListener);
            try
            {
                // Runs on the thread pool executor rather than AsyncTask's default serial
                // executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        response);
            }
            catch (RejectedExecutionException e)
            {
                // A rejected submission is reported as an error, since no parse will follow.
                taskListener.onTaskError();
            }
        }
        else
        {
            // The reply matched the configured session-failure status and message.
            taskListener.onSessionExpired();
        }
    }

    /**
     * Replaces the profile's attendance entries with rows parsed from the reply and reports the
     * outcome. It shares the outer listener but keeps its own local error flag.
     */
    private class ParseAttendanceResponseTask
            extends AsyncTask<String, Void, Boolean>
    {
        private final TaskListener taskListener;

        public ParseAttendanceResponseTask(TaskListener taskListener)
        {
            super();
            this.taskListener = taskListener;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // A local flag that shadows the outer field; true means failure.
            boolean error = false;

            String response = params[0];
            if (response != null)
            {
                try
                {
                    final Gson gson = new Gson();
                    Type listType = new TypeToken<List<List<String>>>()
                    {
                    }.getType();
                    List<List<String>> dataList = gson.fromJson(response,
                            listType);

                    // Reset is called only after the body has parsed, so a malformed body leaves
                    // existing attendance data untouched.
                    DataProvider.getInstance().resetAttendanceData();

                    for (List<String> data : dataList)
                    {

                        UserAttendance userAttendance = new UserAttendance();
                        // Rows are positional: attendance id, meetings, events. A row with fewer
                        // than three entries throws, and the parse is reported as an error.
                        userAttendance.setAttendanceId(data.get(0));
                        userAttendance.setMeetings(data.get(1));
                        userAttendance.setEvents(data.get(2));
                        // Keyed by the events value. With a standard map, a later row with the
                        // same events value replaces the earlier one.
                        DataProvider.getInstance().getUserProfile()
                                .getAttendanceMap()
                                .put(userAttendance.getEvents(), userAttendance);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    error = true;
                }
            }
            else
            {
                error = true;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Boolean error)
        {
            // true from doInBackground means failure.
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
}
