/*
 * Shows a dialog that lists a user's resources and opens the one the user taps. newInstance packs
 * the arguments and onCreate reads them back. onCreateView then builds the presenter and starts
 * the load, and the presenter calls back through the ResourceView methods to show or hide the host
 * activity's progress dialog and to fill the list from DataProvider. A tap either hands a link
 * with the YouTube marker to openYoutubeLink, or looks for a local file, downloads it through the
 * presenter when it is absent, and then opens it through a FileProvider URI. The tapped item is
 * kept in a field so the later download callback knows which file to open.
 */
package ph.quasator.android.fragment.resource;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.adapter.ResourceAdapter;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.model.UserResourcesSummary;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class ResourceFragment extends DialogFragment
        implements ResourceView, AdapterView.OnItemClickListener {
    /**
     * Keys come from Constants so newInstance and onCreate write and read the same Bundle entries.
     */
    private static final String RESOURCES_KEY = Constants.BUNDLE_RESOURCES_KEY;
    private static final String RESOURCES_FLAG = Constants.BUNDLE_RESOURCES_FLAG;
    private static final String RESOURCES = Constants.BUNDLE_USER_RESOURCES;

    private ResourcePresenter presenter;
    private UserResourcesSummary resourceSummary;
    private ResourceAdapter adapter;
    private BaseActivity parent;
    /**
     * Holds the last tapped item; downloadSuccessful and openYoutubeLink read it after the tap, so
     * a second tap before a download finishes changes which file gets opened.
     */
    private UserResource resource;

    private ListView resourceListView;
    private boolean resourceFlag;
    private String resourceKey;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so state
     * travels in the arguments Bundle instead of constructor parameters.
     */
    public ResourceFragment() {}

    /**
     * Stores the flag, key and summary (as a Parcelable) in the arguments so they survive
     * recreation of the fragment.
     */
    public static ResourceFragment newInstance(boolean flag, String key,
                                               UserResourcesSummary resources) {
        ResourceFragment fragment = new ResourceFragment();
        Bundle args = new Bundle();
        args.putBoolean(RESOURCES_FLAG, flag);
        args.putString(RESOURCES_KEY, key);
        args.putParcelable(RESOURCES, resources);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults (false, null, null), but initLoad needs
        // a non-null summary, so newInstance is the way to create this fragment.
        if (getArguments() != null) {
            resourceFlag = getArguments().getBoolean(RESOURCES_FLAG);
            resourceKey = getArguments().getString(RESOURCES_KEY);
            resourceSummary= getArguments().getParcelable(RESOURCES);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // On tablets the title bar is removed; requestFeature only takes effect before the
        // dialog's content is set, which is why it runs right after the dialog is created.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resource, container, false);
        presenter = new ResourcePresenterImpl(this);

        // The host must be a BaseActivity or this cast throws; every progress dialog and message
        // on this screen goes through it.
        parent = (BaseActivity) getActivity();
        parent.isConnected();

        resourceListView = rootView.findViewById(R.id.resourcesListView);
        resourceListView.setOnItemClickListener(this);
        // Runs last because loadDataSuccessful sets the adapter on resourceListView, which must
        // already exist.
        initLoad();
        return rootView;
    }

    private void initLoad() {
        presenter.loadResources(resourceFlag, resourceKey, resourceSummary.getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        resource = (UserResource) adapter.getItem(position);
        try {
            // Links with the YouTube marker open externally; anything else is treated as a file
            // under the resource's own directory.
            if (resource.getDownloadUrl() != null &&
                    resource.getDownloadUrl().contains(Constants.MARKER_YOUTUBE_LINK)) {
                openYoutubeLink();
            } else {
                String fileName = StringHelper.getFileNameFromResource(resource);
                File dir = StringHelper.getFilesDir(resource);
                File file = new File(dir, fileName);
                // If a local copy exists the network is skipped and the file opens at once through
                // downloadSuccessful.
                if (!file.exists()) presenter.downloadResource(resource);
                else downloadSuccessful();
            }
        } catch (NullPointerException e) {
            this.parent.showMessage(getString(R.string.message_load_data_failed));
        }

    }

    @Override
    public void loadDataStarted() {
        parent.showProgressDialog();
    }

    @Override
    public void loadDataSuccessful() {
        parent.hideProgressDialog();
        // The callback carries no data, so the adapter reads the shared list from DataProvider,
        // which must already be filled when success is reported.
        adapter = new ResourceAdapter(DataProvider.getInstance().getUserResourceList());
        resourceListView.setAdapter(adapter);
    }

    @Override
    public void loadDataFailed() {
        parent.hideProgressDialog();
    }

    @Override
    public void sessionExpired() {
        parent.hideProgressDialog();
    }

    @Override
    public void downloadSuccessful() {
        parent.hideProgressDialog();
        // Opens the file for the item stored in the resource field by the tap that started the
        // download.
        openAttachment();
    }

    @Override
    public void downloadFailed() {
        parent.hideProgressDialog();
        parent.showMessage(getString(R.string.message_failed_to_download_resource));
    }

    @Override
    public void openAttachment() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds the path the same way onItemClick does, so the file that was checked or
            // downloaded is the one that opens.
            String fileName = StringHelper.getFileNameFromResource(resource);
            File dir = StringHelper.getFilesDir(resource);
            File file = new File(dir, fileName);
            String packageName = getContext().getPackageName();
            // The authority packageName + ".provider" must match the FileProvider declared for the
            // app; the content URI plus the read grant lets the viewer read this file.
            Uri uriFromFile = FileProvider.getUriForFile(getActivity(),
                    packageName + ".provider", file);
            String mimeType = StringHelper.getMimeFromFile(file);
            intent.setDataAndType(uriFromFile, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch(Exception e){
            openAttachmentFailed();
        }
    }

    @Override
    public void openYoutubeLink() {
        try{
            // Removes the marker wherever it appears and prefixes "vnd.youtube:" so an app
            // registered for that scheme handles the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" +
                    resource.getDownloadUrl()
                            .replace(Constants.MARKER_YOUTUBE_LINK,"")));
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(resource.getDownloadUrl()));
            startActivity(intent);
        }
    }

    @Override
    public void openAttachmentFailed() {
        parent.showMessage(getString(R.string.message_failed_to_open_resource));
    }
}
