/*
 * Loads per-category resource counts for either an event or a meeting and stores them in
 * DataProvider's resources summary list. The isEvent flag picks the query template and which id
 * marker the key fills; up to 1000 rows are requested with the session id from UserCreds.
 * onPostExecute sends an I/O failure to onTaskError, a rejected response to onSessionExpired and a
 * valid one to ParseResourcesSummaryResponseTask, which rebuilds the list and sets DataProvider's
 * events-loaded flag to match the outcome before calling the listener.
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
import ph.quasator.android.model.UserResourcesSummary;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetResourcesSummaryTask extends RBTask {

	/**
	 * Chooses between the event and the meeting summary query; key is read as an event id when
	 * true and a meeting id when false.
	 */
	private final boolean isEvent;
	private final String key;
	private final TaskListener taskListener;
	private boolean error;
	
	public RBGetResourcesSummaryTask(boolean isEvent, String key, TaskListener taskListener) {
		super();
		this.isEvent = isEvent;
		this.key = key;
		this.taskListener = taskListener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		UserCreds userCreds = params[0];
		error = false;

		String responseText = null;
		String paramString = Constants.RB_API + Constants.API_SELECT_QUERY;
		String queryString;
		
		// Each template has its own id marker, so the key replaces the marker that belongs to the
		// chosen template.
		if(this.isEvent) {
			queryString = Constants.API_QUERY_STRING_EVENT_RESOURCE_SUMMARY;
			queryString = queryString.replace(Constants.MARKER_EVENT_ID_FIELD, this.key);
		} else {
			queryString = Constants.API_QUERY_STRING_MEETING_RESOURCE_SUMMARY;
			queryString = queryString.replace(Constants.MARKER_MEETING_ID_FIELD, this.key);
		}
		
		paramString = paramString.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId())
				.replace(Constants.MARKER_START_ROW_FIELD, "0").replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");
		
		try {
			// The query is encoded only after the key is in place, so the key is encoded with it.
			queryString = URLEncoder.encode(queryString, "UTF-8");
			paramString = paramString.replace(Constants.MARKER_QUERY_FIELD, queryString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			responseText = HttpHelper.executeGetRequest(paramString);
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {

		if (error) {
			this.taskListener.onTaskError();
		} else if (this.validateResponse(result)) {
			ParseResourcesSummaryResponseTask parseTask = new ParseResourcesSummaryResponseTask(taskListener);
			try {
				// A saturated pool rejects the task, which becomes a task error.
				parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
			} catch (RejectedExecutionException e) {
				taskListener.onTaskError();
			}
		} else {
			this.taskListener.onSessionExpired();
		}
	}
	
	private class ParseResourcesSummaryResponseTask extends AsyncTask<String, Void, Boolean> {

		private final TaskListener taskListener;
		
		public ParseResourcesSummaryResponseTask(TaskListener taskListener) {
			super();
			this.taskListener = taskListener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = false;
			
			String result = params[0];
			if (result != null) {
				try {
					// The list is cleared before parsing, so a failed parse leaves it empty or
					// holding only the rows added before the failure.
					DataProvider.getInstance().resetUserResourcesList();
					
					Gson gson = new Gson(); 
					Type listType = new TypeToken<List<List<String>>>() {}.getType();
					List<List<String>> userList = gson.fromJson(result, listType);
					
					for(List<String> resourcesResponse : userList) {
						UserResourcesSummary resources = new UserResourcesSummary();
						// Column 0 is the name, 1 the id and 2 the count, kept as a string; a row
						// with fewer than three columns throws and sets error.
						resources.setName(resourcesResponse.get(0));
						resources.setId(resourcesResponse.get(1));
						resources.setCount(resourcesResponse.get(2));
						DataProvider.getInstance().getUserResourcesSummaryList().add(resources);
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
				// The events-loaded flag follows this parse, false on any error and true on
				// success, and is set before the listener runs so the listener can read it.
				DataProvider.getInstance().setEventsLoaded(false);
				taskListener.onTaskError();
			} else {
				DataProvider.getInstance().setEventsLoaded(true);
				taskListener.onTaskSuccess();
			}
		}
		
	}

}
