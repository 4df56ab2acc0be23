/*
 * Fetches up to 1000 meeting rows that match a caller-supplied criteria string from the RB API,
 * using the session id carried in the UserCreds argument. doInBackground fills the query template
 * and sends the request; onPostExecute hands a valid response to ParseFunctionTask on the thread
 * pool, or calls the TaskListener's error or session-expired callback.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;
import android.util.Log;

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

public class RBGetMeetingTask extends RBTask {
	
	private final String criteria;
	private final TaskListener taskListener;
	private boolean error;

	public RBGetMeetingTask(String criteria, TaskListener taskListener) {
		super();
		this.criteria = criteria;
		this.taskListener = taskListener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		UserCreds userCreds = params[0];
		error = false;

		String responseText = null;
		String paramString = Constants.RB_API + Constants.API_SELECT_QUERY;
		String queryString = Constants.API_QUERY_STRING_ALL_MEETINGS;
		// The criteria text goes through StringHelper.formatQuerySelector before it replaces the
		// selector marker in the query template.
		queryString = queryString.replace(Constants.MARKER_QUERY_SELECTOR, StringHelper.formatQuerySelector(this.criteria));
		
		paramString = paramString.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId())
				.replace(Constants.MARKER_START_ROW_FIELD, "0").replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");
		
		try {
			// The filled query is URL-encoded as a whole so it can sit in one URL parameter.
			queryString = URLEncoder.encode(queryString, "UTF-8");
			paramString = paramString.replace(Constants.MARKER_QUERY_FIELD, queryString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			responseText = HttpHelper.executeGetRequest(paramString);
			// Logs the raw response under the APPDBG tag.
			Log.d("APPDBG", "response: " + responseText);
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {

		// An I/O failure is checked before validation; a response that validateResponse rejects is
		// treated as an expired session.
		if (error) {
			this.taskListener.onTaskError();
		} else if (this.validateResponse(result)) {
			ParseFunctionTask parseTask = new ParseFunctionTask(taskListener);
			try {
				// A saturated thread pool throws RejectedExecutionException here, which becomes a
				// task error.
				parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
			} catch (RejectedExecutionException e) {
				taskListener.onTaskError();
			}
		} else {
			this.taskListener.onSessionExpired();
		}
	}
}
