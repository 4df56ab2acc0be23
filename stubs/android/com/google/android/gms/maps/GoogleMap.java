// Stand-in for Google Maps' GoogleMap: draws no tiles. It keeps the camera and the markers, shows
// each marker as a labelled view in its MapView (placed by a Web Mercator projection of the
// camera), and hands taps on those views to the marker and info window listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    // Width of the whole world at zoom 0, in dp, and the closest zoom allowed.
    private static final double WORLD_DP = 256;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final Map<Marker, TextView> markerViews = new LinkedHashMap<>();
    private final TextView infoWindow;
    private Marker shown;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(MapView view) {
        this.view = view;
        infoWindow = label(view.getContext(), Color.WHITE);
        infoWindow.setVisibility(View.GONE);
        infoWindow.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(shown);
        });
        view.addView(infoWindow, wrap());
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no location source here, so the my-location layer has nothing to show.
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getTitle(), options.getSnippet(), options.getPosition());
        float hue = options.getIcon() == null ? 0 : options.getIcon().getHue();
        TextView pin = label(view.getContext(), Color.HSVToColor(new float[] {hue, 0.4f, 1f}));
        pin.setText(marker.getTitle());
        pin.setOnClickListener(v -> onMarkerTapped(marker));
        markerViews.put(marker, pin);
        view.addView(pin, wrap());
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.bounds == null
                ? new CameraPosition(update.target, update.zoom) : fit(update.bounds, update.padding);
        view.requestLayout();
        cameraChanged();
    }

    // Reports the camera once the current call has returned, as a real map does after moving, so a
    // listener that moves the camera again is not re-entered.
    private void cameraChanged() {
        final CameraPosition position = camera;
        view.handler.post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
        });
    }

    // The first layout gives the map a size, which counts as a camera change.
    void sizeChanged() {
        cameraChanged();
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        // Default handling: centre on the marker and open its info window.
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        if (marker.getTitle() == null) return;
        shown = marker;
        infoWindow.setText(marker.getSnippet() == null
                ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        infoWindow.setVisibility(View.VISIBLE);
        infoWindow.bringToFront();
    }

    // Called after each layout of the MapView: each pin stands centred above its point, the info
    // window above its marker's pin.
    void place() {
        for (Map.Entry<Marker, TextView> entry : markerViews.entrySet()) {
            placeAbove(entry.getValue(), entry.getKey().getPosition(), 0);
        }
        if (shown != null) placeAbove(infoWindow, shown.getPosition(), markerViews.get(shown).getHeight());
    }

    private void placeAbove(View v, LatLng point, int gap) {
        double scale = worldPx(camera.zoom);
        double x = (x(point.longitude) - x(camera.target.longitude)) * scale + view.getWidth() / 2.0;
        double y = (y(point.latitude) - y(camera.target.latitude)) * scale + view.getHeight() / 2.0;
        v.setTranslationX((float) (x - v.getWidth() / 2.0));
        v.setTranslationY((float) (y - v.getHeight() - gap));
    }

    // The closest camera that shows the whole of the bounds inside the padded map.
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("The map has no size yet to fit the bounds in");
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double dx = x(ne.longitude) - x(sw.longitude);
        double dy = y(sw.latitude) - y(ne.latitude);
        double zoom = Math.min(log2(width / (dx * worldPx(0))), log2(height / (dy * worldPx(0))));
        double midY = (y(sw.latitude) + y(ne.latitude)) / 2;
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((0.5 - midY) * 2 * Math.PI))),
                (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(centre, (float) Math.min(zoom, MAX_ZOOM));
    }

    private double worldPx(float zoom) {
        return WORLD_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    // Web Mercator: a point as a fraction of the world's width, from the west and from the north.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double rad = Math.toRadians(latitude);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static FrameLayout.LayoutParams wrap() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private static TextView label(Context context, int background) {
        TextView label = new TextView(context);
        label.setBackgroundColor(background);
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 4, 8, 4);
        return label;
    }
}
