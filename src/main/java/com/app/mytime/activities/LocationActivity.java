/*
 * Shows a set of device locations as pins on a Google map. The device list arrives as a sticky
 * EventBus event that is expected to be posted before this screen opens; onDataReceive keeps it,
 * then asks for the map asynchronously. Once the map is ready it is configured and click listeners
 * are installed, and once tiles have loaded the pins are added and the camera is fitted to them.
 * Tapping a pin fills a bottom card with its address and time, and tapping elsewhere on the map
 * hides the card.
 */
package com.app.mytime.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Set only by onDataReceive and read when the map finishes loading; if it is still null then,
     * no pins are drawn.
     */
    private JsonModels.LocationDeviceData mLocationDeviceData;
    private CardView mBottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setUpToolBar(getString(R.string.show_location), true);

        // Registering delivers an already-posted sticky LocationDeviceData to onDataReceive.
        EventBus.getDefault().register(this);

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.LocationDeviceData data) {
        mLocationDeviceData = data;
        // Removing the sticky event and unregistering make the data be consumed once, so a later
        // screen does not receive the same list again.
        EventBus.getDefault().removeStickyEvent(JsonModels.LocationDeviceData.class);
        EventBus.getDefault().unregister(this);

        // With null data the map is never requested, so the screen stays without pins.
        if(data != null){
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(LocationActivity.this);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Assigned before the null check, so mMap can be null after the early return; the helper
        // methods check for this.
        mMap = googleMap;

        if (googleMap == null) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.please_try_again));
            return;
        }

        // Enable Location if app has permission
        if (AppUtils.checkLocationPermission(LocationActivity.this)) {
            mMap.setMyLocationEnabled(true);
        }

        mBottomContainer = findViewById(R.id.bottom_container);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With a single device the bounds shrink to one point, and fitting them would zoom in as
        // far as allowed; this cap holds that fit at level 18 until the animation ends.
        mMap.setMaxZoomPreference(18); //set max zoom

        setMapListeners();

        // Pins are added only after loading because fitting the camera to bounds with padding
        // needs the map to have been laid out.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                /* Zoom to show all markers */

                if(mLocationDeviceData == null || mLocationDeviceData.devices == null || mLocationDeviceData.devices.size() <= 0) return;

                addMarkerToMap(mLocationDeviceData.devices);
            }
        });

    }

    /**
     * <p>Method used to add Markers using multiple coordinates on Gmap</p>
     * @param locations list of locations to add
     */
    private void addMarkerToMap(ArrayList<JsonModels.Devices> locations) {
        try {
            if (mMap == null) return;

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_card_pin);
            LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();

            // Entries that are null or lack a coordinate are skipped. A coordinate that fails to
            // parse throws, which ends the loop, so only earlier pins stay and the camera does not
            // move.
            for (int i = 0; i < locations.size(); i++) {
                JsonModels.Devices location = locations.get(i);
                if (location != null && !TextUtils.isEmpty(location.latitude) && !TextUtils.isEmpty(location.longitude)) {
                    LatLng latLng = new LatLng(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));

                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .icon(icon)
                            .position(latLng)
                            .title(location.device_name));

                    // The raw time string travels on the marker so the click handler can format it
                    // later.
                    marker.setTag(location.time);
                    zoomBuilder.include(latLng);
                }
            }

            // If every entry was skipped, build throws and the catch below leaves the camera where
            // it is.
            LatLngBounds bounds = zoomBuilder.build();
            // 50 is the padding in pixels kept between the outermost pins and the map edge.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Lifts the zoom cap once the fit animation has finished, so the user can
                    // then zoom freely.
                    mMap.resetMinMaxZoomPreference();
                }

                @Override
                public void onCancel() {
                    // A touch that stops the fit animation lifts the cap as well.
                    mMap.resetMinMaxZoomPreference();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMapListeners() {
        if (mMap == null) return;

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // A marker without a tag is formatted from an empty string.
                String date = TimeUtils.parseLocationDatetime((marker.getTag() != null) ? marker.getTag().toString() : "");
                LatLng latLng = marker.getPosition();
                if (latLng != null) {
                    String address = AppUtils.getAddress(LocationActivity.this, latLng.latitude, latLng.longitude, 0) + "\n" + date;
                    ((TextView)findViewById(R.id.address)).setText(address);
                    mBottomContainer.setVisibility(View.VISIBLE);
                    // Lifts the zoom cap even when a pin is tapped before the fit animation has
                    // ended.
                    mMap.resetMinMaxZoomPreference();
                }
                // Returning false keeps the map's default marker behaviour, such as showing the
                // title, in addition to filling the card.
                return false;
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map itself dismisses the address card.
                mBottomContainer.setVisibility(View.GONE);
            }
        });
    }
}
