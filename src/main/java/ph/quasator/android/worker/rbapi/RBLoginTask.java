/*
 * Signs in to the RB API with a username and password and stores the returned session id in
 * DataProvider. A persistent task, the default, writes the id onto the shared UserCreds; a
 * non-persistent one stores it as the temporary session id that RBGetForgotPasswordUserTask reads.
 * An encoding error, an I/O failure, an unparsable reply or a reply without a session id each end
 * in onLoginFailed, and a stored session id ends in onLoginSuccessful.
 */
package ph.quasator.android.worker.rbapi;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.rbapi.RBLoginResponse;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.http.HttpHelper;
import ph.quasator.android.util.listener.LoginListener;

public class RBLoginTask extends AsyncTask<UserCreds, Void, String> {

	private final boolean isPersistent;
	private final LoginListener listener;

	public RBLoginTask(LoginListener listener) {
		super();
		// The single-argument form is the persistent one.
		this.isPersistent = true;
		this.listener = listener;
	}
	
	public RBLoginTask(boolean isPersistent, LoginListener listener) {
		super();
		this.isPersistent = isPersistent;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(UserCreds... params) {
		boolean error = false;
		UserCreds userCreds = params[0];

		String responseText = null;

		String encodedUsername = null;
		String encodedPassword = null;

		try {
			// Each credential is encoded on its own before it goes into the URL, e.g. a&b becomes
			// a%26b so the & cannot split the parameters.
			encodedUsername = URLEncoder.encode(userCreds.getUsername(), "UTF-8");
			encodedPassword = URLEncoder.encode(userCreds.getPassword(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			error = true;
		}

		if (!error) {
			String paramString = Constants.RB_API + Constants.API_LOGIN;
			paramString = paramString.replace(Constants.MARKER_USERNAME, encodedUsername).replace(Constants.MARKER_PASSWORD,
					encodedPassword);
			try {
				responseText = HttpHelper.executeGetRequest(paramString);
			} catch (IOException ex) {
				// An I/O failure leaves responseText null, which onPostExecute reports as a failed
				// login.
				ex.getLocalizedMessage();
			}
		}

		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {

		if (result != null) {
			Gson gson = new Gson();
			RBLoginResponse loginResponse = null;
			try {
				loginResponse = gson.fromJson(result, RBLoginResponse.class);
			} catch (JsonParseException e) {
				// An error page is no session.
			}
			// A reply that parses but carries no session id counts as a failed login.
			if (loginResponse != null && loginResponse.getSessionId() != null) {
				if(this.isPersistent) {
					DataProvider.getInstance().getUserCreds().setSessionId(loginResponse.getSessionId());
				} else {
					DataProvider.getInstance().setTempSessionId(loginResponse.getSessionId());
				}
				
				// The listener may be null; the session id is stored either way.
				if (listener != null) {
					listener.onLoginSuccessful();
				}
			} else {
				if (listener != null) {
					listener.onLoginFailed();
				}
			}
		} else {
			if (listener != null) {
				listener.onLoginFailed();
			}
		}
	}
}
