/*
 * Checks on a background thread whether the device has working internet access, then hands the
 * Boolean answer to an ExtendedTaskListener on the UI thread. It first asks the system
 * connectivity service for an active network. Only if that network is connected or connecting does
 * it send an HTTP request to a probe URL. A 200 reply counts as online; anything else, or an I/O
 * failure, counts as offline.
 */
package ph.quasator.android.worker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import ph.quasator.android.util.Constants;
import ph.quasator.android.util.listener.ExtendedTaskListener;

public class NetworkCheckerTask extends AsyncTask<Void, Void, Boolean>
{
    private final Context context;
    private final ExtendedTaskListener listener;
    
    public NetworkCheckerTask(Context context, ExtendedTaskListener listener)
    {
        super();
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * connected here, so the HTTP probe must then confirm real access.
     */
    private static boolean isConnectedToANetwork(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    
    @Override
    protected Boolean doInBackground(Void... params)
    {
        return hasActiveInternetConnection();
    }
    
    @Override
    protected void onPostExecute(Boolean connected)
    {
        // The listener may be null, in which case the result is dropped. A false result still goes
        // through onTaskSuccess(Object), so the listener must read the value rather than rely on
        // which callback fires.
        if(this.listener != null)
        {
            this.listener.onTaskSuccess(connected);
        }
    }
    
    private boolean hasActiveInternetConnection()
    {
        if (isConnectedToANetwork(context))
        {
            try
            {
                URL ping = new URL(Constants.NETWORK_PROBE_URL);
                HttpURLConnection urlc = (HttpURLConnection) ping.openConnection();
                urlc.setRequestProperty("User-Agent", "Ping");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect timeout is set, at 1500 ms. No read timeout is set for fetching
                // the response code.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                // Any status other than 200 counts as no internet access.
                boolean ok = urlc.getResponseCode() == 200;
                urlc.disconnect();
                return ok;
            }
            catch (IOException ex)
            {
            }
        }
        // Reached when there is no active network, or when the probe threw an IOException.
        return false;
    }
}
