/*
 * Loads the meetings of one event from the RB API and stores them on that event in the shared
 * DataProvider. doInBackground fills the meetings query with the event id, asks for up to 1000
 * rows and sends it with the session id from UserCreds. onPostExecute sends an I/O failure to
 * onTaskError, a response validateResponse rejects to onSessionExpired, and a valid one to
 * ParseMeetingsResponseTask, which builds UserMeeting objects on the thread pool and then reports
 * success or error.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserMeeting;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetMeetingsTask extends RBTask {
	
	/**
	 * Used twice: substituted into the query, and read by the inner parse task to find the event
	 * whose meetings are replaced.
	 */
	private final String eventId;
	private final TaskListener taskListener;
	private boolean error;
	
	
	public RBGetMeetingsTask(String eventId, TaskListener taskListener) {
		super();
		this.eventId = eventId;
		this.taskListener = taskListener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		UserCreds userCreds = params[0];
		error = false;

		String responseText = null;
		String paramString = Constants.RB_API + Constants.API_SELECT_QUERY;
		String queryString = Constants.API_QUERY_STRING_MEETINGS;
		// The event id replaces its marker before the whole query is URL-encoded below.
		queryString = queryString.replace(Constants.MARKER_EVENT_ID_FIELD, this.eventId);
		
		paramString = paramString.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId())
				.replace(Constants.MARKER_START_ROW_FIELD, "0").replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");
		
		try {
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
			ParseMeetingsResponseTask parseTask = new ParseMeetingsResponseTask(taskListener);
			try {
				// A saturated thread pool throws RejectedExecutionException here; it becomes a
				// task error.
				parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
			} catch (RejectedExecutionException e) {
				taskListener.onTaskError();
			}
		} else {
			this.taskListener.onSessionExpired();
		}
	}
	
	/**
	 * An inner, non-static class, so it reads the outer eventId directly.
	 */
	private class ParseMeetingsResponseTask extends AsyncTask<String, Void, Boolean> {

		private final TaskListener taskListener;
		
		public ParseMeetingsResponseTask(TaskListener taskListener) {
			super();
			this.taskListener = taskListener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = false;
			
			String result = params[0];
			if (result != null) {
				try {
					Gson gson = new Gson(); 
					Type listType = new TypeToken<List<List<String>>>() {}.getType();
					// Each reply row is a list of string columns.
					List<List<String>> userList = gson.fromJson(result, listType);
					
					// The event's list is replaced with an empty one first, so a repeated load
					// does not append duplicates.
					DataProvider.getInstance().getUserEvent(eventId).setMeetings(new ArrayList<UserMeeting>());
					for(List<String> meetingResponse : userList) {
						UserMeeting userMeeting = new UserMeeting();
						// Columns are read by position 0 through 8; a row with fewer than nine
						// columns throws, is caught below and turns the load into an error,
						// keeping the meetings added before it.
						userMeeting.setId(meetingResponse.get(0));
						userMeeting.setName(meetingResponse.get(1));
						userMeeting.setDetails(meetingResponse.get(2));
						userMeeting.setVenue(meetingResponse.get(3));
						userMeeting.setLatitude(meetingResponse.get(4));
						userMeeting.setLongitude(meetingResponse.get(5));
						userMeeting.setDateFrom(meetingResponse.get(6));
						userMeeting.setDateTo(meetingResponse.get(7));
						userMeeting.setEventId(meetingResponse.get(8));
						
						DataProvider.getInstance().getUserEvent(eventId).getMeetings().add(userMeeting);
					}
					
				} catch (Exception e) {
					// Any exception, such as malformed JSON or a short row, ends parsing with
					// error set.
					e.printStackTrace();
					error = true;
				}
			} else {
				error = true;
			}
			
			return error;
		}
		
		@Override
	    protected void onPostExecute(Boolean error) {
			// Runs on the main thread after parsing, so on success the listener is told only once
			// the event's meetings are stored.
			if (error) {
				taskListener.onTaskError();
			} else {
				taskListener.onTaskSuccess();
			}
		}
		
	}
}
