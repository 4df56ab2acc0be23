/*
 * Downloads one destination's binary resource to a File and hands it to an ExtendedTaskListener.
 * The URL carries the session ID, the resource ID and the fixed field name "locationFileUpload".
 * The task extends AsyncTask directly rather than RBTask, so it has no response validation and no
 * session-expired path. An IOException is its only failure signal and becomes onTaskError.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.ExtendedTaskListener;

public class RBGetDestinationResourceTask extends AsyncTask<UserCreds, Void, File> {

    private final String resourceId;
    private final ExtendedTaskListener taskListener;
    private boolean error;

    public RBGetDestinationResourceTask(String resourceId, ExtendedTaskListener taskListener) {
        this.resourceId = resourceId;
        this.taskListener = taskListener;
    }

    @Override
    protected File doInBackground(UserCreds... params) {
        UserCreds userCreds = params[0];
        error = false;
        File download = null;
        String url = Constants.RB_API + Constants.API_GET_BINARY_DATA;

        url = url.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        url = url.replace(Constants.MARKER_RESOURCE_ID_FIELD, resourceId);
        url = url.replace(Constants.MARKER_UPLOAD_FIELD, "locationFileUpload");

        try {
            download = HttpHelper.executeDownloadRequest(url, resourceId);
        } catch (IOException e) {
            // download stays null here, but onPostExecute checks this flag first, so onTaskSuccess
            // is not reached after a failed download.
            error = true;
        }
        return download;
    }

    @Override
    protected void onPostExecute(File download) {
        if (error) {
            taskListener.onTaskError();
        } else {
            taskListener.onTaskSuccess(download);
        }
    }

}
