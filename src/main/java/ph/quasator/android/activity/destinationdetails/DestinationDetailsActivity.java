/*
 * Shows one destination passed in the launching intent: a header image over a pull-scroll view,
 * and the destination's description as plain text or HTML. The header comes from a saved file in
 * the app's external pictures folder named by the destination id. If no such file exists, the
 * image is downloaded in the background with the current user credentials while a progress bar
 * shows. While resumed, the screen listens for the navigate-to-notifications broadcast. On
 * receiving it the activity finishes, and in onDestroy it sends the same broadcast again so it
 * reaches the receivers registered at that moment.
 */
package ph.quasator.android.activity.destinationdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserDestination;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.listener.ExtendedTaskListener;
import ph.quasator.android.util.ui.PullScrollView;
import ph.quasator.android.worker.rbapi.RBGetDestinationResourceTask;

public class DestinationDetailsActivity extends BaseActivity {

    private ImageView destinationImage;
    private ProgressBar progressBar;
    private TextView destinationDetailsText;
    private WebView richDestinationDetailsText;
    /**
     * Set only by the notification receiver; tells onDestroy to re-send the broadcast after this
     * screen closes.
     */
    private boolean cascade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_details);
        cascade = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is handled in onSupportNavigateUp as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with a UserDestination under this key.
        UserDestination destination = bundle.getParcelable(Constants.BUNDLE_USER_DESTINATION);

        PullScrollView scrollView = findViewById(R.id.scrollView);
        destinationImage = findViewById(R.id.headerImage);
        progressBar = findViewById(R.id.progressBar);
        destinationDetailsText = findViewById(R.id.detailsText);
        richDestinationDetailsText = findViewById(R.id.detailsWeb);

        scrollView.setHeader(destinationImage);

        initHeader(destination);

        initTexts(destination);
    }

    @Override
    protected void onResume(){
        // Registered only between onResume and onPause, so the screen reacts to the broadcast only
        // while it is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(showNotificationTabReceiver,
                new IntentFilter(Constants.INTENT_FILTER_NAV_TO_NOT));
        super.onResume();
    }

    @Override
    protected void onPause(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showNotificationTabReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Re-sends the broadcast synchronously; this receiver was already unregistered in onPause,
        // so it reaches other registered receivers, not this screen.
        if(cascade){
            Intent intent = new Intent(Constants.INTENT_FILTER_NAV_TO_NOT);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
        }
        super.onDestroy();
    }

    private final BroadcastReceiver showNotificationTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cascade = true;
            // Closing here and re-sending in onDestroy passes the request on rather than consuming
            // it.
            finish();
        }
    };

    private void initTexts(UserDestination destination){
        // Null or empty rich details fall back to plain text: the name, a blank line, then the
        // formatted details. Otherwise the HTML is rendered in the WebView and the text view is
        // hidden.
        if(destination.getRichDetails() == null || destination.getRichDetails().isEmpty()){
            String destinationDetails = destination.getName() + "\n\n";
            destinationDetails += StringHelper.getDetails(destination.getDetails());
            destinationDetailsText.setVisibility(View.VISIBLE);
            richDestinationDetailsText.setVisibility(View.GONE);
            destinationDetailsText.setText(destinationDetails);
        } else {
            destinationDetailsText.setVisibility(View.GONE);
            richDestinationDetailsText.setVisibility(View.VISIBLE);
            // A null base URL with UTF-8 encoding renders the HTML string as a page on its own.
            richDestinationDetailsText.loadDataWithBaseURL(null, destination.getRichDetails(), "text/html", "UTF-8", null);
        }
    }

    private void initHeader(UserDestination destination){
        File headerImageFile;
        // A file already saved for this id is shown at once with no download.
        if(resourceExists(destination)){
            headerImageFile = getResourceFile(destination);
            setHeaderImage(headerImageFile);
        } else {
            // Every callback hides the bar again except onSessionExpired.
            progressBar.setVisibility(View.VISIBLE);
            RBGetDestinationResourceTask task = new RBGetDestinationResourceTask(destination.getId(),
                    new ExtendedTaskListener() {
                @Override
                public void onTaskSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onTaskSuccess(Object object) {
                    progressBar.setVisibility(View.GONE);
                    // The task's result is taken as the downloaded File; setHeaderImage ignores it
                    // if it is null or not on disk.
                    File headerImageFile = (File) object;
                    setHeaderImage(headerImageFile);
                }

                @Override
                public void onTaskError() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSessionExpired() {

                }
            });
            try{
                // Runs on the shared thread pool with the stored credentials as the single task
                // parameter; if the pool refuses it, the trace is printed and the progress bar
                // stays visible.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserCreds[]{DataProvider.getInstance().getUserCreds()});
            } catch (RejectedExecutionException e){
                e.printStackTrace();
            }

        }
    }

    private boolean resourceExists(UserDestination userDestination){
        File file = getResourceFile(userDestination);
        return file.exists();
    }

    private File getResourceFile(UserDestination userDestination){
        // The existence check and the display both build the path here, so they agree on the file
        // for a given id.
        File dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, userDestination.getId());
        return file;
    }

    private void setHeaderImage(final File header){
        // A null or missing file leaves the header as it was.
        if (header != null && header.exists()) {
            destinationImage.setImageURI(Uri.fromFile(header));
            destinationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping opens the file in an app that handles images; if none can start,
                        // the exception is swallowed and nothing happens.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(header);
                        String mimeType = "image/*";
                        intent.setDataAndType(uri, mimeType);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves like the back button; returning true marks the event
        // handled.
        onBackPressed();
        return true;
    }
}
