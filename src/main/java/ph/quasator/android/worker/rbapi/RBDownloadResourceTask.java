/*
 * Downloads a resource's binary content through the API and tells a TaskListener whether a file
 * ended up on disk. The path template is filled with the session id, the resource id and a fixed
 * upload field name, and HttpHelper returns the downloaded File. No session-expired check is made,
 * so every failure ends in onTaskError.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.TaskListener;

public class RBDownloadResourceTask extends AsyncTask<UserCreds, Void, File>
{
    private final UserResource resource;
    
    private final TaskListener taskListener;
    
    private boolean error;
    
    public RBDownloadResourceTask(UserResource resource, TaskListener taskListener)
    {
        super();
        this.resource = resource;
        this.taskListener = taskListener;
    }
    
    @Override
    protected File doInBackground(UserCreds... params)
    {
        UserCreds userCreds = params[0];
        // Reset error flag
        error = false;
        File download = null;
        String path = Constants.RB_API + Constants.API_GET_BINARY_DATA;
        path = path.replace(Constants.MARKER_SESSION_ID_FIELD, userCreds.getSessionId());
        // The upload marker is always filled with the fixed field name "fileUpload".
        path = path.replace(Constants.MARKER_RESOURCE_ID_FIELD, resource.getId())
                .replace(Constants.MARKER_UPLOAD_FIELD, "fileUpload");
        
        try
        {
            download = HttpHelper.executeDownloadRequest(path, resource);
        }
        catch (IOException e)
        {
            // The exception is not logged; only the flag records it.
            error = true;
        }
        return download;
    }
    
    @Override
    protected void onPostExecute(File download)
    {
        // Success needs no I/O error and a non-null File that exists on disk. A null File, or one
        // that was never written, also ends in onTaskError.
        if (error)
        {
            taskListener.onTaskError();
        }
        else if (download != null && download.exists())
        {
            taskListener.onTaskSuccess();
        }
        else
        {
            taskListener.onTaskError();
        }
    }
}
