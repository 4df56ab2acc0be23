/*
 * Shows one function's venue as a pin on an embedded map inside a dialog fragment. newInstance
 * packs the UserFunction into the arguments, and onCreate reads it back into a field. onCreateView
 * inflates the layout, forwards lifecycle calls to the MapView and asks for the map
 * asynchronously. When the map arrives, onMapReady turns on the my-location layer if permission is
 * held, places an azure marker at the function's coordinates and animates the camera there. On
 * tablets the dialog has no title and uses a push window animation, and onDestroyView tears the
 * map down.
 */
package ph.quasator.android.fragment.venues;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;

public class VenuesFragment extends DialogFragment
        implements OnMapReadyCallback {

    private MapView mapView;
    /**
     * Set only in onCreate from the arguments; onMapReady reads venue, name and both coordinates
     * from it.
     */
    private UserFunction function;

    public VenuesFragment() {
        // Required empty public constructor
    }

    public static VenuesFragment newInstance(UserFunction function) {
        VenuesFragment fragment = new VenuesFragment();
        Bundle args = new Bundle();
        // The framework keeps the arguments and hands them back when the fragment is re-created,
        // so the function survives a configuration change.
        args.putParcelable(Constants.BUNDLE_USER_FUNCTION, function);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            function = this.getArguments().getParcelable(Constants.BUNDLE_USER_FUNCTION);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dialog = super.onCreateDialog(savedInstance);
        // The no-title feature must be requested before the dialog gets its content, which is why
        // it is requested here rather than in onStart.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getResources().getBoolean(R.bool.isTablet)) {
            // getDialog returns null when the fragment is not being shown as a dialog, so the
            // window is touched only when a dialog exists.
            if (getDialog() != null) {
                getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_push);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_maps_venues, container, false);

        mapView = rootView.findViewById(R.id.mapView);

        // An embedded MapView needs its host's lifecycle forwarded by hand. onCreate must come
        // before getMapAsync, and onResume is called right away so the map starts drawing.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends what onCreateView started, once the dialog is gone.
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            // Enabling the my-location layer without the fine location grant throws
            // SecurityException, so that step is skipped when the permission is missing.
            int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            MarkerOptions marker = new MarkerOptions();
            marker.title(function.getVenue());
            marker.snippet(function.getName());
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            // Coordinates arrive as strings: "14.5" parses to 14.5, a non-numeric value throws
            // NumberFormatException, and a null one throws NullPointerException.
            double latitude = Double.valueOf(function.getLatitude());
            double longitude = Double.valueOf(function.getLongitude());

            LatLng pin = new LatLng(latitude, longitude);
            marker.position(pin);

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pin, 13.0f);
            googleMap.animateCamera(cameraUpdate);
            googleMap.addMarker(marker);
        }
    }

    private class InitMapsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Initializes the Maps library off the main thread and swallows any exception, so
                // a failure here is silent; onPostExecute does nothing.
                MapsInitializer.initialize(AppBase.getAppContext());
            } catch (Exception e) {
                // Ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }
}
