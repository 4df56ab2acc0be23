/*
 * Shows one destination: a header image, plus either HTML rich details in a WebView or plain text
 * made of the name and details. The destination comes from the arguments set by newInstance;
 * without it, the body is hidden and an empty-state text is shown. The header is read from a file
 * named by the destination id in the app's external pictures directory. When that file is absent,
 * a download task is started, and its object-carrying success callback sets the image. Display and
 * click errors are swallowed so the screen still opens.
 */
package ph.quasator.android.fragment.destinationdetails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserDestination;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;
import ph.quasator.android.util.listener.ExtendedTaskListener;
import ph.quasator.android.util.ui.PullScrollView;
import ph.quasator.android.worker.rbapi.RBGetDestinationResourceTask;

public class DestinationDetailsFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView destinationDetailsText;
    private WebView richDestinationDetailsText;
    private ImageView destinationImage;

    private LinearLayout container;

    /**
     * Null when no arguments were supplied. onCreateView then shows the empty text instead of the
     * body.
     */
    private UserDestination destination;

    /**
     * The destination is stored as a Parcelable in the arguments, which the framework restores
     * when it recreates the fragment.
     */
    public static DestinationDetailsFragment newInstance(UserDestination destination) {
        DestinationDetailsFragment fragment = new DestinationDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable(Constants.BUNDLE_USER_DESTINATION, destination);
        fragment.setArguments(args);

        return fragment;
    }

    /***********************
     * LIFECYCLE CALLBACKS
     ***********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            destination = getArguments().getParcelable(Constants.BUNDLE_USER_DESTINATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_destination_details,
                container, false);

        LinearLayout bodyContainer = rootView.findViewById(R.id.container_body);

        PullScrollView scrollView = rootView.findViewById(R.id.scrollView);

        this.destinationImage = rootView.findViewById(R.id.headerImage);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.destinationDetailsText = rootView.findViewById(R.id.detailsText);
        this.richDestinationDetailsText = rootView.findViewById(R.id.detailsWeb);

        scrollView.setHeader(this.destinationImage);

        TextView emptyText = rootView.findViewById(R.id.emptyText);

        if (destination != null) {
            bodyContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            // The header is set up before the texts, and each method has its own try block, so a
            // failure in one does not stop the other.
            initHeader(destination);
            initTexts(destination);

        } else {
            bodyContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /***************
     * INIT VIEWS
     ***************/

    private void initTexts(UserDestination destination) {
        try {
            // Non-empty rich details win. A null or "" value falls through to the plain-text
            // branch, and only one of the two views is left visible.
            if (destination.getRichDetails() != null && !destination.getRichDetails().isEmpty()) {
                destinationDetailsText.setVisibility(View.GONE);
                richDestinationDetailsText.setVisibility(View.VISIBLE);
                // The HTML is loaded as UTF-8 with no base URL and no history URL.
                richDestinationDetailsText.loadDataWithBaseURL(null, destination.getRichDetails(),
                        "text/html", "UTF-8", null);

            } else {
                // show details
                String destinationDetails = destination.getName() + "\n\n";
                // The plain text is the name, a blank line, then the details after
                // StringHelper.getDetails formats them.
                destinationDetails += StringHelper.getDetails(destination.getDetails());

                destinationDetailsText.setVisibility(View.VISIBLE);
                richDestinationDetailsText.setVisibility(View.GONE);

                destinationDetailsText.setText(destinationDetails);
            }

        } catch (Exception e) { /* ignore exceptions */ }
    }

    /********************
     * IMAGE METHODS
     ********************/

    private void initHeader(UserDestination destination) {
        try {
            // A file already on disk for this id is shown without any network call.
            if (resourceExists(destination)) {
                File header = getResourceFile(destination);
                setHeaderImage(header);

            } else {
                // The progress bar is shown only on the download path. Each listener callback
                // below hides it again.
                progressBar.setVisibility(View.VISIBLE);

                // The image arrives through onTaskSuccess(Object). The no-argument success, the
                // error and the expiry callbacks only hide the progress bar.
                RBGetDestinationResourceTask task = new RBGetDestinationResourceTask(
                        destination.getId(), new ExtendedTaskListener() {

                    @Override
                    public void onTaskSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTaskError() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSessionExpired() {
                        // The header is not fetched again; only the progress bar is hidden.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTaskSuccess(Object object) {
                        progressBar.setVisibility(View.GONE);
                        // The success payload is cast to File. That is the same kind of file
                        // setHeaderImage expects from the local cache.
                        File header = (File) object;
                        setHeaderImage(header);
                    }
                });

                try {
                    // The current credentials are passed as the task parameter.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            DataProvider.getInstance().getUserCreds());

                } catch (RejectedExecutionException e) {
                    // A rejected submission only prints the stack trace, and no listener callback
                    // runs.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { /* ignore exception */ }
    }

    private boolean resourceExists(UserDestination destination) {
        // The existence check and the loading path both go through getResourceFile, so they always
        // look at the same file.
        File resourceFile = getResourceFile(destination);
        return resourceFile.exists();
    }

    private File getResourceFile(UserDestination destination) {
        File dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir, destination.getId());
    }

    private void setHeaderImage(final File header) {
        try {
            // A null or missing file leaves the header unchanged, with no click handler.
            if (header != null && header.exists()) {
                destinationImage.setImageURI(Uri.fromFile(header));

                destinationImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A tap opens the header file in an external viewer with an image MIME
                            // type. Any failure to start the viewer is swallowed.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(header), "image/*");
                            startActivity(intent);

                        } catch (Exception e) { /* ignore exceptions */ }
                    }
                });
            }
        } catch (Exception e) { /* ignore exceptions */ }
    }

}
