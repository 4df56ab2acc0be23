/*
 * Shows a map with a single pin at the venue of the UserFunction passed in the intent extras. The
 * map loads asynchronously, and onMapReady builds the pin from the function's coordinate strings,
 * then zooms to it. While in the foreground, the activity listens for the local notifications-tab
 * broadcast. On receiving it, the activity finishes and re-sends that broadcast from onDestroy, so
 * the screen below it can react in turn.
 */
package ph.quasator.android.activity.map.venues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ph.quasator.android.R;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.util.Constants;

public class VenuesActivity extends FragmentActivity implements OnMapReadyCallback {

    private boolean cascade;
    private UserFunction function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        cascade = false;

        // The intent must carry the function under BUNDLE_USER_FUNCTION, because onMapReady reads
        // its venue, name and coordinates from this field.
        function = getIntent().getExtras().getParcelable(Constants.BUNDLE_USER_FUNCTION);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {


        MarkerOptions marker = new MarkerOptions();
        marker.title(function.getVenue());
        marker.snippet(function.getName());
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

        // Coordinates arrive as strings, so a value such as "14.55" parses to 14.55, while any
        // text that is not a number makes Double.valueOf throw NumberFormatException.
        double latitude = Double.valueOf(function.getLatitude());
        double longitude = Double.valueOf(function.getLongitude());

        LatLng pin = new LatLng(latitude, longitude);
        marker.position(pin);

        // The my-location layer is enabled only when fine location permission is already granted.
        // This screen does not ask for it.
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionCheck== PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // The camera animates to the pin at zoom level 13.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pin, 13);
        map.animateCamera(cameraUpdate);
        map.addMarker(marker);
    }

    /*
         Finishes this view when the notifications tab is requested; the request is passed on in onDestroy
          */
    private final BroadcastReceiver showNotificationTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the flag before finish lets onDestroy tell a broadcast-driven close from an
            // ordinary Back.
            cascade = true;
            finish();
        }
    };

    @Override
    protected void onResume() {
        // The receiver is registered in onResume and removed in onPause, so only the foreground
        // screen receives the broadcast. Screens further down get it through the re-sent chain.
        LocalBroadcastManager.getInstance(VenuesActivity.this).registerReceiver((showNotificationTabReceiver), new IntentFilter(Constants.INTENT_FILTER_NAV_TO_NOT));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(VenuesActivity.this).unregisterReceiver((showNotificationTabReceiver));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(cascade){
            Intent intent = new Intent(Constants.INTENT_FILTER_NAV_TO_NOT);
            // This activity already unregistered in onPause, so the synchronous send reaches only
            // other receivers. The application context is used because this activity is being
            // destroyed.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
        }
        super.onDestroy();
    }
}
