/*
 * Loads the resources of one category for either an event or a meeting and stores them in
 * DataProvider's resource list. isEvent picks the query template and id marker for key, and
 * resourceCategoryId then fills its own marker; up to 1000 rows are requested using the session id
 * in UserCreds. onPostExecute routes an I/O failure to onTaskError, a response validateResponse
 * rejects to onSessionExpired, and a valid response to ParseResourcesResponseTask, which rebuilds
 * the list, updates DataProvider's events-loaded flag and then calls the listener.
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
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;
import ph.quasator.android.worker.RBTask;

public class RBGetResourcesTask extends RBTask {

	private final boolean isEvent;
	private final String key;
	/**
	 * Filled into whichever template is chosen, so either query is limited to this category.
	 */
	private final String resourceCategoryId;
	private final TaskListener taskListener;
	private boolean error;

	public RBGetResourcesTask(boolean isEvent, String key, String resourceCategoryId, TaskListener taskListener) {
		super();
		this.isEvent = isEvent;
		this.key = key;
		this.resourceCategoryId = resourceCategoryId;
		this.taskListener = taskListener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		UserCreds userCreds = params[0];
		error = false;

		String responseText = null;
		String paramString = Constants.RB_API + Constants.API_SELECT_QUERY;
		String queryString;

		if (this.isEvent) {
			queryString = Constants.API_QUERY_STRING_EVENT_RESOURCES;
			queryString = queryString.replace(Constants.MARKER_EVENT_ID_FIELD, this.key);
		} else {
			queryString = Constants.API_QUERY_STRING_MEETING_RESOURCES;
			queryString = queryString.replace(Constants.MARKER_MEETING_ID_FIELD, this.key);
		}
		
		// Applied after the template is chosen so the category marker is filled whichever branch
		// ran.
		queryString = queryString.replace(Constants.MARKER_RESOURCE_CATEGORY_ID_FIELD, this.resourceCategoryId);

		// Start row 0 with max rows 1000 fetches at most the first 1000 resources.
		paramString = paramString.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId()).replace(Constants.MARKER_START_ROW_FIELD, "0")
				.replace(Constants.MARKER_MAX_ROWS_FIELD, "1000");

		try {
			// Encoding the finished query encodes the substituted ids with it, e.g. a space
			// becomes +.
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

		// An I/O failure is checked first, so the null result of a failed request never reaches
		// validateResponse.
		if (error) {
			this.taskListener.onTaskError();
		} else if (this.validateResponse(result)) {
			ParseResourcesResponseTask parseTask = new ParseResourcesResponseTask(taskListener);
			try {
				parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
			} catch (RejectedExecutionException e) {
				taskListener.onTaskError();
			}
		} else {
			this.taskListener.onSessionExpired();
		}
	}

	private class ParseResourcesResponseTask extends AsyncTask<String, Void, Boolean> {

		private final TaskListener taskListener;

		public ParseResourcesResponseTask(TaskListener taskListener) {
			super();
			this.taskListener = taskListener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = false;

			String result = params[0];
			if (result != null) {
				try {
					// Cleared first so rows from an earlier load do not mix with this one; after a
					// failure the list holds only the rows added before it.
					DataProvider.getInstance().resetUserResourceList();

					Gson gson = new Gson();
					Type listType = new TypeToken<List<List<String>>>() {
					}.getType();
					List<List<String>> userList = gson.fromJson(result, listType);

					for (List<String> resourcesResponse : userList) {
						UserResource resource = new UserResource();
						// Columns by position: 0 id, 1 name, 2 file upload, 3 download URL; a
						// shorter row throws and the task reports an error.
						resource.setId(resourcesResponse.get(0));
						resource.setName(resourcesResponse.get(1));
						resource.setFileUpload(resourcesResponse.get(2));
						resource.setDownloadUrl(resourcesResponse.get(3));
						
						DataProvider.getInstance().getUserResourceList().add(resource);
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
				// The flag is set to match the parse outcome before the listener is told.
				DataProvider.getInstance().setEventsLoaded(false);
				taskListener.onTaskError();
			} else {
				DataProvider.getInstance().setEventsLoaded(true);
				taskListener.onTaskSuccess();
			}
		}

	}
}
