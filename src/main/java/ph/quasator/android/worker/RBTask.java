package ph.quasator.android.worker;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.rbapi.RBLoginResponse;

/**
 * Base for tasks that take user credentials, call the API and must tell a normal reply from a
 * session-expired one. validateResponse parses the reply as a login response. It returns false
 * only when both the status and the message equal the two configured string resources. A parse
 * failure, or any other reply, counts as valid.
 */
public abstract class RBTask extends AsyncTask<UserCreds, Void, String>
{
    protected boolean validateResponse(String response)
    {
        final Gson gson = new Gson();
        try
        {
            final RBLoginResponse loginResponse = gson.fromJson(response,
                    RBLoginResponse.class);

            String errStatus = AppBase.getAppContext().getString(
                    R.string.login_status);
            String errMsg = AppBase.getAppContext()
                    .getString(R.string.login_status_message);

            // For a null response, Gson's fromJson returns null, so the getStatus call throws and
            // the method falls through to return true.
            if (errStatus.equals(loginResponse.getStatus())
                    && errMsg.equals(loginResponse.getMessage()))
            {
                return false;
            }
        }
        catch(Exception e)
        {
            // Do nothing
        }
        return true;
    }
}
