// Stand-in for the Google Maps Android API: a map that keeps its markers, camera and listeners
// but draws no map. Each marker is a text view (its title) in the fragment's view: tapping it is
// a marker click, tapping elsewhere a map click at the camera target.
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final ViewGroup view;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private float maxZoom = MAX_ZOOM;

    GoogleMap(ViewGroup view) {
        this.view = view;
        view.setOnClickListener(v -> {
            if (mapClickListener != null) mapClickListener.onMapClick(target);
        });
    }

    /** No location layer is drawn. */
    public void setMyLocationEnabled(boolean enabled) {}

    /** All types look alike, as no map is drawn. */
    public void setMapType(int type) {}

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        zoom = Math.min(zoom, maxZoom);
    }

    public void resetMinMaxZoomPreference() {
        maxZoom = MAX_ZOOM;
    }

    /** The map counts as loaded once its view is attached. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) view.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView label = new TextView(view.getContext());
        label.setText(marker.getTitle());
        // Unless the listener consumes the click, the camera centres on the marker.
        label.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) target = marker.getPosition();
        });
        view.addView(label);
        return marker;
    }

    /** Moves at once, then finishes; throws if the map is too small to fit the bounds. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        LatLngBounds b = update.bounds;
        int width = view.getWidth() - 2 * update.padding;
        int height = view.getHeight() - 2 * update.padding;
        if (width <= 0 || height <= 0) throw new IllegalStateException("Map size too small for bounds");
        target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
        // Web Mercator: the world is 256 px across at zoom 0, doubling with each level.
        double lngSpan = (b.northeast.longitude - b.southwest.longitude) / 360;
        double latSpan = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min(Math.log(width / 256.0 / lngSpan), Math.log(height / 256.0 / latSpan)) / Math.log(2);
        zoom = (float) Math.max(0, Math.min(maxZoom, fit));
        if (callback != null) callback.onFinish();
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
