/*
 * Shows one speed-test result on a map. onCreate embeds a Google Maps MapView when Play services
 * are available. onResume rebuilds the result from intent extras, shows it in the entry row and
 * places a marker at its position. MapView needs its host's lifecycle calls, so onCreate,
 * onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy each forward to it. mapView
 * stays null when services are missing or the layout has no map view, and every use checks for
 * that. Exceptions are logged through OptInOutCore instead of ending the activity.
 */
package com.ixvoza.view.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tm.core.OptInOutCore;
import com.tm.speedtest.SpeedTestResult;
import com.tm.quota.RegionConfig;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.toolbar.ToolbarHelper;

public class SpeedTestHistoryMapActivity extends Activity {

    MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(LayoutIds.activity_speedtest_history_mapview);
            // There are three outcomes: success builds the map, a user-recoverable error shows the
            // Play services error dialog with request code 9000, and anything else finishes the
            // activity.
            int playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (playServicesAvailable == ConnectionResult.SUCCESS) {
                ViewGroup mainView = (ViewGroup) findViewById(IdResources.mapViewLayout);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                RelativeLayout mapSubview = (RelativeLayout) inflater.inflate(LayoutIds.elem_mapview_api_v2, null);
                mapView = (MapView) mapSubview.findViewById(IdResources.map);

                try {
                    // A failing initialize is logged and setup continues, so the map view is still
                    // added.
                    MapsInitializer.initialize(this);
                } catch (Exception e) {
                    OptInOutCore.logError(e);
                }

                if (mapView != null) {
                    // MapView needs onCreate before it is used, and it receives the saved state so
                    // it can restore itself.
                    mapView.onCreate(savedInstanceState);
                }
                // The map subview replaces whatever mainView held before.
                mainView.removeAllViews();
                mainView.addView(mapSubview);

                if (mapView != null) {
                    GoogleMap googleMap = mapView.getMap();
                    if (googleMap != null) {
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.setMyLocationEnabled(true);
                    }
                }
            } else if (GooglePlayServicesUtil.isUserRecoverableError(playServicesAvailable)) {
                GooglePlayServicesUtil.getErrorDialog(playServicesAvailable, this, 9000).show();
            } else {
                finish();
            }
        } catch (Exception e) {
            OptInOutCore.logError(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            GoogleMap googleMap = mapView.getMap();
            if (googleMap != null) {
                // The map is cleared and its listeners are dropped before mapView.onDestroy
                // releases the view.
                googleMap.clear();
                googleMap.setOnInfoWindowClickListener(null);
                googleMap.setOnCameraChangeListener(null);
            }
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is resumed before the extras are read, so the marker added below goes onto a
        // running map.
        if (mapView != null) {
            mapView.onResume();
        }

        try {
            Intent intent = getIntent();
            ToolbarHelper toolbarHelper = new ToolbarHelper(this);
            toolbarHelper.setSelectedItem(ToolbarHelper.SPEED);
            toolbarHelper.handleIntent(intent);
            SpeedTestResult stData = new SpeedTestResult();

            // A missing numeric extra defaults to 0, so a result without a location stores 0 for
            // both latitude and longitude.
            stData.setLatitude(intent.getDoubleExtra("st.loc.lat", 0));
            stData.setLongitude(intent.getDoubleExtra("st.loc.lon", 0));
            stData.setNetworkType(intent.getStringExtra("st.network.type"));
            stData.setDownloadRaw(intent.getIntExtra("st.dl.raw", 0));
            stData.setUploadRaw(intent.getIntExtra("st.ul.raw", 0));
            stData.setTimestamp(intent.getLongExtra("st.time.timestamp", 0L));
            stData.setNetworkDetail(intent.getStringExtra("st.network.detail"));
            double pingResult = 0;
            String pingRaw = intent.getStringExtra("st.ping.raw");
            // Ping arrives as text. A null, empty or "N/A" value leaves 0, and for example "23.5"
            // becomes 23.5. Any other non-numeric text makes Double.valueOf throw; the outer catch
            // logs it and the rest of this method is skipped.
            if (pingRaw != null && pingRaw.length() > 0 && pingRaw.equals("N/A") == false) {
                pingResult = Double.valueOf(pingRaw);
            }

            stData.setPingValue(pingResult);
            stData.setPingRaw(pingResult);
            RelativeLayout historyLayout = (RelativeLayout) findViewById(IdResources.entry);
            // Taps on the entry row go to MapCloseListener.
            historyLayout.setOnClickListener(new MapCloseListener(this));
            HistoryItemViewBinder.bindHistoryItem(historyLayout, stData, this.getApplicationContext());
            if (intent != null && mapView != null && mapView.getMap() != null) {
                GoogleMap map = mapView.getMap();
                // Each resume shows the one result again, so the marker of the last resume goes.
                map.clear();
                double x = intent.getDoubleExtra("st.loc.lat", 0);
                double y = intent.getDoubleExtra("st.loc.lon", 0);
                // The coordinates are read again and passed through RegionConfig before they
                // become the marker position. The values stored on stData above are the
                // unconverted ones.
                x = RegionConfig.getInstance().asDouble(x);
                y = RegionConfig.getInstance().asDoubleB(y);
                map.addMarker(new MarkerOptions().position(new LatLng(x, y)));

                if (mapView != null && mapView.getMap() != null) {
                    GoogleMap googleMap = mapView.getMap();
                    // The zoom is the map's maximum level truncated to an int, minus 6. For
                    // example, a maximum of 21.0 gives 15.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(x, y),
                            (int)googleMap.getMaxZoomLevel() - 6);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            OptInOutCore.logError(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }
    }

    public void onClickGoBack(View view) {
        finish();
    }

}
