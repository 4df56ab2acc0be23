/*
 * Shows destinations as map pins and offers a downloadable guidebook. onCreateView builds the
 * presenters, hides the MapView and requests the map asynchronously. onMapReady makes the map
 * visible and wires marker taps by device type. It then draws cached destinations or asks
 * DestinationsPresenter to load them, and a successful load turns the list into pins, fits the
 * camera and reveals the guidebook icons. On phones, an info-window tap opens
 * DestinationDetailsActivity; on tablets, a marker tap swaps a DestinationDetailsFragment into
 * container_list. The guidebook opens from a cached file, or is downloaded first through
 * ResourcePresenter. The host must be a BaseActivity implementing FragmentInteractionListener.
 */
package ph.quasator.android.fragment.destinations;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.List;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.destinationdetails.DestinationDetailsActivity;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.fragment.destinationdetails.DestinationDetailsFragment;
import ph.quasator.android.fragment.resource.ResourcePresenter;
import ph.quasator.android.fragment.resource.ResourcePresenterImpl;
import ph.quasator.android.fragment.resource.ResourceView;
import ph.quasator.android.model.UserDestination;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class DestinationsFragment extends Fragment
        implements DestinationsView, ResourceView, OnMapReadyCallback, View.OnClickListener {

    // important objects
    private BaseActivity parent;

    /**
     * Needs onCreate before the other lifecycle calls. The fragment forwards its onResume,
     * onPause, onDestroy and onLowMemory to it.
     */
    private MapView mapView;

    /**
     * Assigned in onAttach and cleared in onDetach. Both marker listeners call it before opening
     * details.
     */
    private FragmentInteractionListener interactionListener;

    private RelativeLayout guideBookIcon;
    private TextView guideBookText;

    private ProgressDialog progressDialog;

    // Maps objects
    private GoogleMap googleMap;

    // presenter objects
    private DestinationsPresenter destinationsPresenter;
    /**
     * The guidebook download results arrive through the ResourceView methods further down.
     */
    private ResourcePresenter resourcePresenter;

    /**
     * Built locally by initGuideBookResource with a fixed id and file name, and shared by
     * loadGuidebook and openAttachment.
     */
    private UserResource guideBookResource;

    /**
     * Map snippet click listener (for phones)
     */
    private final GoogleMap.OnInfoWindowClickListener snippetClickListener
            = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            interactionListener.onDestinationSelected();

            // The marker title is the destination name set in createPins, so the lookup is by
            // name.
            UserDestination destination = DataProvider.getInstance().getDestination(marker.getTitle());
            Bundle bundle = new Bundle();
            bundle.putParcelable(Constants.BUNDLE_USER_DESTINATION, destination);

            Intent intent = new Intent(getActivity(), DestinationDetailsActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    /**
     * Map marker click listener (for tablets)
     */
    private final GoogleMap.OnMarkerClickListener markerClickListener
            = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Tablet path: the details replace container_list in this activity rather than opening
            // a new one.
            interactionListener.onDestinationSelected();

            UserDestination destination = DataProvider.getInstance().getDestination(marker.getTitle());

            // set up fragment
            DestinationDetailsFragment fragment = DestinationDetailsFragment.newInstance(destination);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
            fragmentTransaction.replace(R.id.container_list, fragment);
            fragmentTransaction.commit();

            // Returning false keeps the map's default marker behaviour as well, which centres the
            // marker and opens its info window.
            return false;
        }
    };

    public static DestinationsFragment newInstance() {
        DestinationsFragment fragment = new DestinationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BaseActivity, or this cast throws. The result of isConnected is not
        // used here.
        this.parent = (BaseActivity) getActivity();
        parent.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_maps_destinations, container, false);

        // The presenters are created per view, so a recreated view gets fresh ones.
        this.destinationsPresenter = new DestinationsPresenterImpl(this);
        this.resourcePresenter = new ResourcePresenterImpl(this);

        initGuideBookResource();

        this.mapView = rootView.findViewById(R.id.mapView);
        this.mapView.onCreate(savedInstanceState);
        // The map stays hidden until onMapReady makes it visible.
        this.mapView.setVisibility(View.GONE); // catch up later
        this.mapView.onResume();

        // advance tour guide stuff
        this.guideBookIcon = rootView.findViewById(R.id.tourGuideBookIconHolder);
        this.guideBookText = rootView.findViewById(R.id.tourGuideBookText);

        // on bookIcon/bookText click
        this.guideBookIcon.setOnClickListener(this);
        this.guideBookText.setOnClickListener(this);

        // Triggers onMapReady, which starts the destination load.
        this.mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // Exceptions from both the superclass and the map are swallowed. The lifecycle methods
        // below follow the same pattern.
        try {
            super.onResume();
            mapView.onResume();
        } catch (Exception e) { ; }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            mapView.onPause();
        } catch (Exception e) { ; }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            mapView.onDestroy();
        } catch (Exception e) { ; }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            mapView.onLowMemory();
        } catch (Exception e) { ; }
    }


    /************************
     * LIFECYCLE CALLBACKS
     ************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the interface is rejected at attach time with a ClassCastException
            // naming the activity.
            interactionListener = (FragmentInteractionListener) activity;

        } catch (final ClassCastException e) {
            // no interface supplied
            // for fragment interaction listener; interaction cannot occur
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            interactionListener = null;

        } catch (Exception e) { /* ignore exception */ }
    }

    /************************
     * VIEW CALLBACKS
     ************************/

    @Override
    public void loadDataStarted() {
        try {
            showProgressDialog();
        } catch (Exception e) { ; }
    }

    @Override
    public void loadDataSuccessful() {
        try {
            hideProgressDialog();
            // Pins always come from DataProvider's list, whether it was just loaded or was already
            // cached when onMapReady ran. A createPins exception lands in this catch.
            createPins(DataProvider.getInstance().getUserDestinationList());

        } catch (Exception e) { ; }
    }

    @Override
    public void loadDataFailed() {
        try {
            hideProgressDialog();
        } catch (Exception e) { ; }
    }

    @Override
    public void sessionExpired() {
        try {
            hideProgressDialog();
        } catch (Exception e) { ; }
    }

    /************************
     * PROGRESS DIALOG
     ************************/

    private void showProgressDialog() {
        try {
            parent.showProgressDialog();
        } catch (Exception e) { ; }
    }

    private void hideProgressDialog() {
        try {
            parent.hideProgressDialog();
        } catch (Exception e) { ; }
    }

    /************************
     * GOOGLE MAPS METHODS
     ************************/

    /**
     * Creates Map Pins of destinations using the build destination list
     */
    @Override
    public void createPins(List<UserDestination> destinationList) throws Exception {
        // create a boolean flag to check if pins were loaded at the end
        // of the loop. If data is empty or loaded data still causes errors
        // in creating markers, the guidebook icons will not appear.
        boolean loadedSomething = false;
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // A latitude or longitude that Double.valueOf cannot parse throws out of the method.
        // Markers added so far stay on the map, but the camera does not move and the icons stay
        // hidden.
        for (UserDestination destination : destinationList) {
            // get LatLng objects
            double latitude = Double.valueOf(destination.getLatitude());
            double longitude = Double.valueOf(destination.getLongitude());

            LatLng pin = new LatLng(latitude, longitude);
            // The title holds the name used for the tap lookup. Snippets are added only on phones,
            // where the info-window tap is the way in.
            MarkerOptions marker = new MarkerOptions();

            // set Title and marker
            marker.title(destination.getName());

            // add only if phone
            if (!getResources().getBoolean(R.bool.isTablet))
                marker.snippet(destination.getDetails());

            // create Blue Pin
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            // set Position
            marker.position(pin);

            // add marker to map
            googleMap.addMarker(marker);

            // add PIN to builder
            builder.include(pin);

            // Set once at least one marker exists. An empty list leaves the camera unchanged and
            // the guidebook icons hidden.
            loadedSomething = true;
        }

        if (loadedSomething) {
            // Fitting bounds fails while the map has no size yet. The fallback retries on every
            // camera change until animateToPins succeeds and removes the listener.
            try {
                // start animate
                animateToPins(builder);

            } catch (Exception e) {
                // if map does not have display dimensions yet, animate after
                // drawing camera layout.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        try {
                            // retry animate
                            animateToPins(builder);

                        } catch (Exception e1) {
                            // if trial fails, load data failed
                            try {
                                // getString throws IllegalStateException once the fragment is
                                // detached, and that case is ignored. After a failed retry the
                                // listener stays, so the next camera change tries again.
                                parent.showMessage(getString(R.string.message_load_data_failed));

                            } catch (IllegalStateException e2) { /* ignore exception */ }
                        }
                    }
                });
            }

            // last step: show icons
            guideBookIcon.setVisibility(View.VISIBLE);
            // The icons are shown even when the camera fit has been deferred to the listener.
            guideBookText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates the camera to fit all pins
     */
    private void animateToPins(final LatLngBounds.Builder builder) throws Exception {
        // The padding is 30dp in pixels, truncated by intValue. For example, at density 2.0 it is
        // 60 px.
        try {
            // build margin
            Float margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            // animate to map
            LatLngBounds bounds = builder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, margin.intValue());

            googleMap.animateCamera(cameraUpdate);
            // Clears the retry listener that createPins may have installed. It has no effect when
            // there is none.
            googleMap.setOnCameraChangeListener(null); // remove listener

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Available onClick events
     */
    @Override
    public void onClick(View v) {
        // The icon holder and the text share one action. Without a network connection, only a
        // message is shown.
        int id = v.getId();

        switch (id) {
            case R.id.tourGuideBookIconHolder:
            case R.id.tourGuideBookText:
                if (parent.isConnected()) loadGuidebook();
                else parent.showMessage(getResources().getString(R.string.message_no_network));
                break;
        }
    }

    /**
     * Map is initialized
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.mapView.setVisibility(View.VISIBLE);
        this.googleMap = map;

        // implement listener
        if (getResources().getBoolean(R.bool.isTablet))
            googleMap.setOnMarkerClickListener(markerClickListener);

        else googleMap.setOnInfoWindowClickListener(snippetClickListener);

        // The my-location layer is enabled only if fine location is already granted. No permission
        // request is made here.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // Destinations loaded earlier go straight to pins, with no network request.
        if (DataProvider.getInstance().isDestinationsLoaded()) {
            loadDataSuccessful();

        } else {
            destinationsPresenter.loadData();
        }
    }

    /***************************
     * ADVANCED GUIDEBOOK
     ***************************/

    @Override
    public void downloadSuccessful() {
        try {
            // loadGuidebook also calls this directly when the file is already on disk.
            hideProgressDialog();

            // download success can result to an exception if opening data did not
            // succeed, so we catch everything under openAttachmentFailed() method
            openAttachment();

        } catch (Exception e) { ; }
    }

    @Override
    public void downloadFailed() {
        try {
            hideProgressDialog();
            parent.showMessage(getString(R.string.message_failed_to_download_guidebook));

        } catch (Exception e) { ; }
    }

    @Override
    public void openAttachment() {
        try {
            // The file path is derived the same way as in loadGuidebook. The URI comes from the
            // FileProvider with authority "<package>.provider", and the read flag lets the viewer
            // app open it. Any exception, including having no viewer, goes to
            // openAttachmentFailed.
            hideProgressDialog();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            final String fileName = StringHelper.getFileNameFromResource(guideBookResource);
            final File dir = StringHelper.getFilesDir(guideBookResource);

            File file = new File(dir, fileName);
            Uri uri = FileProvider.getUriForFile(getActivity(),
                    getContext().getPackageName() + ".provider", file);
            String mime = StringHelper.getMimeFromFile(file);

            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            openAttachmentFailed();
        }
    }

    @Override
    public void openYoutubeLink() {
        // The YouTube branch only dismisses the progress dialog.
        hideProgressDialog();
    }

    @Override
    public void openAttachmentFailed() {
        hideProgressDialog();
        parent.showMessage(getString(R.string.message_failed_to_open_guidebook));
    }

    private class InitMapsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                MapsInitializer.initialize(AppBase.getAppContext());
            } catch (Exception e) { ; }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
        }
    }

    private void initGuideBookResource() {
        guideBookResource = new UserResource();

        // needed for downloading/caching the file
        guideBookResource.setId(Constants.RB_RESOURCE_GUIDEBOOK_ID);
        guideBookResource.setFileUpload("origFileName=travelguide_book.pdf");
        guideBookResource.setName("travelguide_book.pdf");
    }

    private void loadGuidebook() {
        try {
            showProgressDialog();

             // A download URL containing the YouTube marker takes the link path. Otherwise, an
             // existing local file opens at once and a missing one is downloaded through the
             // presenter.
             if (guideBookResource.getDownloadUrl() != null &&
                    guideBookResource.getDownloadUrl().contains(Constants.MARKER_YOUTUBE_LINK)) {
                openYoutubeLink();

            } else {
                final String fileName = StringHelper.getFileNameFromResource(guideBookResource);
                final File dir = StringHelper.getFilesDir(guideBookResource);

                File file = new File(dir, fileName);

                if (!file.exists()) {
                    resourcePresenter.downloadResource(guideBookResource);
                } else {
                    downloadSuccessful();
                }
            }
        } catch (Exception e) {
            // Any failure hides the dialog and shows the generic load-failed message.
            hideProgressDialog();
            parent.showMessage(getString(R.string.message_load_data_failed));
        }
    }

    /*******************************
     * INTERFACE FOR INTERACTIONS
     *******************************/

    public interface FragmentInteractionListener {
        /**
         * Called when a destination is selected on the map
         */
        void onDestinationSelected();
    }
}
