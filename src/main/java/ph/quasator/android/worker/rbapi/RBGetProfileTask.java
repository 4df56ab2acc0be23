/*
 * Fetches the signed-in user's profile row from the RB API and copies it into the shared
 * UserProfile held by DataProvider. doInBackground builds a one-row select query from the username
 * in UserCreds and sends it with that object's session id. onPostExecute reports an I/O failure as
 * an error, a response validateResponse rejects as an expired session, and otherwise starts
 * ParseProfileResponseTask on the thread pool, which fills the profile and then tells the
 * TaskListener.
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
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetProfileTask extends RBTask {

	private final TaskListener taskListener;
	/**
	 * Set on the background thread and read in onPostExecute to tell an I/O failure from a bad
	 * response.
	 */
	private boolean error;

	public RBGetProfileTask(TaskListener taskListener) {
		super();
		this.taskListener = taskListener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		UserCreds userCreds = params[0];
		error = false;

		String responseText = null;
		String paramString = Constants.RB_API + Constants.API_SELECT_QUERY;
		String queryString = Constants.API_QUERY_STRING_PROFILE;
		// The username is quote-escaped before substitution, e.g. O'Neil becomes O''Neil.
		queryString = queryString.replace(Constants.MARKER_USERNAME, escapeQueryValue(userCreds.getUsername()));
		
		// Max rows 1: only the first matching row is used.
		paramString = paramString.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId())
				.replace(Constants.MARKER_START_ROW_FIELD, "0").replace(Constants.MARKER_MAX_ROWS_FIELD, "1");
		
		try {
			// Encoded after substitution so the username's characters are encoded too and the
			// query stays one URL parameter.
			queryString = URLEncoder.encode(queryString, "UTF-8");
			paramString = paramString.replace(Constants.MARKER_QUERY_FIELD, queryString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			responseText = HttpHelper.executeGetRequest(paramString);
		} catch (IOException e) {
			error = true;
		}
		return responseText;
	}

	private static String escapeQueryValue(String value) {
		// Null passes through; otherwise each single quote is doubled.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onPostExecute(String result) {

		if (error) {
			this.taskListener.onTaskError();
		} else if (this.validateResponse(result)) {
			ParseProfileResponseTask parseTask = new ParseProfileResponseTask(taskListener);
			try {
				parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
			} catch (RejectedExecutionException e) {
				taskListener.onTaskError();
			}
		} else {
			this.taskListener.onSessionExpired();
		}
	}
	
	private class ParseProfileResponseTask extends AsyncTask<String, Void, Boolean> {

		private final TaskListener taskListener;
		
		public ParseProfileResponseTask(TaskListener taskListener) {
			super();
			this.taskListener = taskListener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = false;
			
			String result = params[0];
			if (result != null) {
				try {
					// The shared profile object is updated in place; callers see the new values
					// through DataProvider.
					UserProfile userProfile = DataProvider.getInstance().getUserProfile();
					Gson gson = new Gson(); 
					Type listType = new TypeToken<List<List<String>>>() {}.getType();
					List<List<String>> userList = gson.fromJson(result, listType);
					
					// An empty reply leaves the profile unchanged yet still counts as success.
					if(userList.size() >= 1) {
						List<String> userResult = userList.get(0);
						// Columns are read by position 0 through 6; a shorter row throws after
						// some fields are already set, and the task reports an error.
						userProfile.setFirstName(userResult.get(0));
						userProfile.setLastName(userResult.get(1));
						userProfile.setParticipantId(userResult.get(2));
						userProfile.setParticipantType(userResult.get(3));
						userProfile.setEmail(userResult.get(4));
						userProfile.setId(userResult.get(5));
						userProfile.setContactOwner(userResult.get(6));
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
				taskListener.onTaskError();
			} else {
				taskListener.onTaskSuccess();
			}
		}
		
	}

}
