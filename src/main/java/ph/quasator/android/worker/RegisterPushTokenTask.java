/*
 * Registers or removes the device's push token with the server, depending on the Boolean passed to
 * execute. With true, it fetches the current Firebase token and posts it to the subscribe path,
 * along with the participant id from the DataProvider profile; a successful post stores the token
 * in shared preferences. With false, it posts the participant id of the profile given to the
 * constructor to the unsubscribe path. Each post runs as a PostRequestTask on the thread pool
 * executor. Outcomes other than a successful subscribe are ignored.
 */
package ph.quasator.android.worker;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.SharedPreferencesProvider;
import ph.quasator.android.util.listener.TaskListener;

public class RegisterPushTokenTask extends AsyncTask<Boolean, Void, String>
{
    private static final String TAG = "RegisterPushTokenTask";
    
    /**
     * Set only by the one-argument constructor and read only by unsubscribePush, so a logout run
     * needs that constructor.
     */
    private UserProfile userProfile;
    /**
     * Shared by doInBackground, the inner GCM task and subscribePush. The inner task writes it
     * from a pool thread.
     */
    private String token;
    
    public RegisterPushTokenTask()
    {
        super();
    }
    
    public RegisterPushTokenTask(UserProfile userProfile)
    {
        super();
        this.userProfile = userProfile;
    }
    
    @Override
    protected String doInBackground(Boolean... params)
    {
    		// The first argument decides the action: true subscribes, false unsubscribes. Calling
    		// with no argument throws.
    		boolean login = params[0];
    		if(login)
    		{
    			token = SharedPreferencesProvider.getInstance()
                    .getPushRegistrationId();
    			// Both branches fetch a fresh Firebase token and subscribe it, so the stored id is
    			// read but does not change the outcome.
    			if(token.isEmpty())
    			{
    			    // getToken can return null before Firebase has issued a token; subscribePush
    			    // then sends nothing.
    			    token = FirebaseInstanceId.getInstance().getToken();
    			    subscribePush(token);
        		}
        		else
        		{
        			token = FirebaseInstanceId.getInstance().getToken();
        			subscribePush(token);
        		}
    		}
    		else
    		{
    			unsubscribePush();
    		}
        return null;
    }
    
    private void registerInBackground()
    {
        GCMRegistrationTask task = new GCMRegistrationTask();
        try
        {
            // The three null Void arguments are ignored by doInBackground. If the pool rejects the
            // task, no GCM token is fetched.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null,
                    (Void) null, (Void) null);
        }
        catch (RejectedExecutionException e)
        {
            // Do nothing
        }
    }
    
    private void subscribePush(String token)
    {
        // A null token skips the request entirely, so nothing is posted or stored.
        if (token != null)
        {
            // The profile comes from the shared DataProvider, not from the constructor field, and
            // must be loaded before subscribing.
            UserProfile userProfile = DataProvider.getInstance()
                    .getUserProfile();

            PushRequest pushRequest = new PushRequest();
            pushRequest
                    .setUser(userProfile.getParticipantId());
            pushRequest.setType("android");
            pushRequest.setToken(token);

            String path = Constants.PUSH_SUBSCRIBE_PATH;
            final Gson gson = new Gson();
            // Serialises the request to a JSON object whose keys are user, type and token. Gson
            // leaves out fields that are null.
            String param = gson.toJson(pushRequest, PushRequest.class);

            PostRequestTask task = new PostRequestTask(path, param,
                    new TaskListener()
                    {

                        @Override
                        public void onTaskSuccess()
                        {
                            // The anonymous listener captures the method's token parameter, so the
                            // value saved is the one that was posted, even if the field changes
                            // later.
                            SharedPreferencesProvider.getInstance()
                                    .setPushRegistrationId(
                                        token);
                        }

                        // Failures and an expired session are ignored, and the stored id keeps its
                        // previous value.
                        @Override
                        public void onTaskError()
                        {

                        }

                        @Override
                        public void onSessionExpired()
                        {

                        }
                    });
            try
            {
                // A rejected submission is swallowed, so the token is neither posted nor stored.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[] {});
            }
            catch (RejectedExecutionException e)
            {
                // Do nothing
            }
        }
    }
    
    /**
     * Fetches a token from the GCM InstanceID for the configured sender id on a pool thread and
     * writes it into the outer token field. It then subscribes that token from the UI thread; an
     * IOException leaves the field as it was.
     */
    private class GCMRegistrationTask
            extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                InstanceID instanceID = InstanceID
                        .getInstance(AppBase.getAppContext());
                token = instanceID.getToken(Constants.GCM_SENDER_ID, "GCM",
                        null);
            }
            catch (IOException e)
            {
                // Do nothing
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void param)
        {
            subscribePush(token);
        }
    }
    
    /**
     * Request body for both subscribe and unsubscribe; Gson uses the field names as the JSON keys.
     */
    public static class PushRequest
    {
        private String user;

        private String type;

        private String token;

        public String getUser()
        {
            return user;
        }

        public void setUser(String user)
        {
            this.user = user;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getToken()
        {
            return token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }
    }
    
    private void unsubscribePush()
    {
        // Only the user is set, so type and token stay null and Gson omits them; the body carries
        // just the user key.
        PushRequest pushRequest = new PushRequest();
        pushRequest.setUser(userProfile.getParticipantId());

        String path = Constants.PUSH_UNSUBSCRIBE_PATH;
        final Gson gson = new Gson();
        String param = gson.toJson(pushRequest, PushRequest.class);

        PostRequestTask task = new PostRequestTask(path, param,
                new TaskListener()
                {

                    @Override
                    public void onTaskSuccess()
                    {

                    }

                    @Override
                    public void onTaskError()
                    {
                    }

                    @Override
                    public void onSessionExpired()
                    {

                    }
                });
        // The unsubscribe outcome is reported nowhere, and a rejected submission is swallowed.
        try
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[]{});
        }
        catch (RejectedExecutionException e)
        {
            // Do nothing
        }
    }
}
