/*
 * Shows a map for choosing or viewing a location, depending on the "mode" extra. In send mode,
 * turning on the map's my-location layer activates a LocationSource that starts a location client
 * and forwards its fixes to the map. In receive mode that layer is off, and the camera moves once
 * to the latitude and longitude extras. In either mode, each time the camera stops, the map centre
 * is reverse-geocoded asynchronously, the address label is filled, and the result is kept. The
 * activity forwards its lifecycle calls to the MapView. The send menu item returns the camera
 * centre, the fix accuracy and the address fields to the caller on the launching intent.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Locate Activity
 */
@EActivity
@OptionsMenu(resName = "send")
public class LocateActivity extends RyBaseActivity {

    /**
     * Defaults to MODE_SEND when the launching intent carries no "mode" extra.
     */
    @Extra("mode")
    int mode = MODE_SEND;

    public final static int MODE_SEND = 0;

    public final static int MODE_RECEIVE = 1;

    @Extra("latitude")
    double latitude;

    @Extra("longitude")
    double longitude;

    @Extra("description")
    String description;

    @Extra("accuracy")
    int accuracy;

    MapView mMapView;

    ImageView mImgLocation;

    TextView mTxtAddress;

    /**
     * Given by the map in activate and cleared in deactivate; fixes are forwarded to the map only
     * while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;

    /**
     * Latest reverse-geocode result that had a formatted address; sendLocation reads it.
     */
    private RegeocodeResult mRegeocodeResult;

    private LocationSource mLocationSource;

    private AMapLocationClient mLocationClient;

    private GeocodeSearch mGeocodeSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);

        mMapView = (MapView) findViewById(R.id.map_view);
        mImgLocation = (ImageView) findViewById(R.id.img_location);
        mTxtAddress = (TextView) findViewById(R.id.txt_address);

        // A mode other than the two constants leaves the title unchanged.
        switch (mode) {
            case MODE_SEND:
                getCustomActionBar().setTitle(getString(R.string.choose_location));
                break;
            case MODE_RECEIVE:
                getCustomActionBar().setTitle(getString(R.string.view_location));
                break;
        }

        // Must call: restore the map state
        mMapView.onCreate(savedInstanceState);

        // setup AMap
        setupMapView();
        // setup GeocodeSearch
        setupGeocodeSearch();

        // Runs after the geocoder is set up, because a camera move can end in
        // onCameraChangeFinish, which uses mGeocodeSearch.
        firstMoveCamera();
    }

    private void setupMapView() {

        AMap aMap = mMapView.getMap();
        // Starts the map at zoom level 20 before any location or target is applied.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        aMap.setOnCameraChangeListener(new onCameraChangedListenerImpl());

        // Kept in a field so onPause can deactivate it directly.
        mLocationSource = new LocationSourceImpl();
        aMap.setLocationSource(mLocationSource);

        switch (mode) {
            case MODE_RECEIVE:
                // hide location button and disable my location
                aMap.getUiSettings().setMyLocationButtonEnabled(false);
                aMap.setMyLocationEnabled(false);
                break;
            case MODE_SEND:
                aMap.getUiSettings().setMyLocationButtonEnabled(true);
                aMap.setMyLocationEnabled(true);
                break;
        }

    }

    private class LocationSourceImpl implements LocationSource {

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mLocationChangedListener = onLocationChangedListener;

            if (mode == MODE_SEND) {
                if (mLocationClient == null) {
                    mLocationClient = new AMapLocationClient(getApplicationContext());
                    AMapLocationListener locationListener = new AMapLocationListenerImpl();
                    mLocationClient.setLocationListener(locationListener);

                    AMapLocationClientOption locationOption = new AMapLocationClientOption();
                    locationOption.setGpsFirst(true);
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    // Asks for a new fix every 10 * 1000 = 10000 ms, that is every 10 seconds.
                    locationOption.setInterval(10 * 1000);
                    mLocationClient.setLocationOption(locationOption);
                    mLocationClient.startLocation();
                }
            }
        }

        @Override
        public void deactivate() {
            mLocationChangedListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        }
    }

    /**
     * Location Result
     */
    private class AMapLocationListenerImpl implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 means a usable fix: it moves the map's location dot and shows
                // the fix's own address.
                if (aMapLocation.getErrorCode() == 0) {
                    if (mLocationChangedListener != null) {
                        mLocationChangedListener.onLocationChanged(aMapLocation);
                    }
                    mTxtAddress.setText(aMapLocation.getAddress());
                    mTxtAddress.setVisibility(View.VISIBLE);
                } else {
                    //定位失败
                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                    // On failure the code and error info are logged, and the label shows a fixed
                    // failure text instead of an address.
                    LogUtil.e("AmapErr," + errText);
                    mTxtAddress.setText("定位失败");
                    mTxtAddress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupGeocodeSearch() {
        mGeocodeSearch = new GeocodeSearch(getApplicationContext());
        mGeocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListenerImpl());
    }

    private class OnGeocodeSearchListenerImpl implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
            // Code 0 with a formatted address stores the result; code 0 without one shows a
            // no-result text but leaves any earlier stored result in place, so sendLocation can
            // still send that older address.
            if (code == 0) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                    mRegeocodeResult = regeocodeResult;

                    mTxtAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());

                } else {
                    mTxtAddress.setText("没有结果");
                }
            } else {
                String msg = "RegeocodeCode " + code;
                LogUtil.d(msg);
                // A non-zero code clears the label and keeps the previous mRegeocodeResult.
                mTxtAddress.setText(null);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    }

    private class onCameraChangedListenerImpl implements AMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The address label is hidden while the camera is moving, so it never shows a stale
            // address for a moving centre.
            mTxtAddress.setVisibility(View.GONE);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Shows a loading text until onRegeocodeSearched replaces it.
            mTxtAddress.setText(R.string.loading);
            mTxtAddress.setVisibility(View.VISIBLE);

            double latitude = cameraPosition.target.latitude;
            double longitude = cameraPosition.target.longitude;

            LatLonPoint point = new LatLonPoint(latitude, longitude);
            // Queries the stopped camera centre with a radius of 200 and the fixed type string
            // that RegeocodeQuery takes.
            float radius = 200.0f;
            String poiType = "autonavi";
            RegeocodeQuery query = new RegeocodeQuery(point, radius, poiType);

            // Returns at once; the result arrives later in
            // OnGeocodeSearchListenerImpl.onRegeocodeSearched.
            mGeocodeSearch.getFromLocationAsyn(query);
        }

    }

    private void firstMoveCamera() {

        // Only receive mode centres on the passed coordinates; in send mode the camera starts
        // wherever setupMapView left it.
        switch (mode) {
            case MODE_RECEIVE:
                LatLng latLng = new LatLng(latitude, longitude);
                // 设置中心点位置
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                mMapView.getMap().moveCamera(cameraUpdate);
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must call: save the state
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Must call
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Must call: resume the MapView
        mMapView.onResume();
    }

    /**
     * Must call
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Must call: pause the MapView
        mMapView.onPause();
        // 停止定位
        mLocationSource.deactivate();
    }

    /**
     * Must call
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must call: destroy the MapView
        mMapView.onDestroy();
    }

    @OptionsItem(resName = "action_send")
    void sendLocation() {
        // Reuses the launching intent as the result, so its original extras go back too, alongside
        // the capitalised keys added below.
        Intent intent = getIntent();

        // Accuracy is added only when the map's my-location layer already has a fix.
        Location myLocation = mMapView.getMap().getMyLocation();
        if (myLocation != null) {
            intent.putExtra("Accuracy", myLocation.getAccuracy());
        }

        CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
        if (cameraPosition != null) {
            intent.putExtra("Latitude", cameraPosition.target.latitude);
            intent.putExtra("Longitude", cameraPosition.target.longitude);
        }

        if (mRegeocodeResult != null) {
            RegeocodeAddress address = mRegeocodeResult.getRegeocodeAddress();

            if (address != null) {
                intent.putExtra("FormatAddress", address.getFormatAddress());
                // SimpleAddress joins district and township with a dot, for example district "A"
                // and township "B" give "A.B"; with no township it is the district alone.
                String district = address.getDistrict();
                String townShip = address.getTownship();
                if (townShip != null) {
                    district += "." + townShip;
                }
                intent.putExtra("SimpleAddress", district);
            }
        }

        // Always reports RESULT_OK, even if none of the optional extras above could be added.
        setResult(RESULT_OK, intent);
        finish();
    }
}
