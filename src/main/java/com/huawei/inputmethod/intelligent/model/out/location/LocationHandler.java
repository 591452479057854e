/*
 * Runs on the location thread's looper and turns one request into one result for its listener.
 * Message 1 checks the privacy agreement and both location permissions, picks the network provider
 * ahead of GPS, arms a five-second timeout as message 10, and asks for updates delivered on this
 * same looper. The first onLocationChanged cancels the timeout and the updates, reverse-geocodes
 * the coordinates, and reports an ImeLocation; if the timeout fires first, it stops updates and
 * reports failure. Message 2 fails any pending request, stops updates and quits the looper, after
 * which every message is ignored.
 */
package com.huawei.inputmethod.intelligent.model.out.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * class LocationHandler
 *
 */
public class LocationHandler extends Handler implements LocationListener {
    /**
     * LocationHandler
     *
     * @param listener listener
     */
    public LocationHandler(ILocationListener listener) {
        // The location service may be null here; isLocationManagerAvailable repeats the lookup
        // before each use.
        this.listener = listener;
        locationManager =
                (LocationManager)ChocolateApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    private String getEffectiveProvider() {
        if (!isLocationManagerAvailable()) {
            return null;
        }

        // When both providers are enabled, the network provider is chosen.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Logger.logDebug(TAG, "getEffectiveProvider: NETWORK_PROVIDER.");
            return LocationManager.NETWORK_PROVIDER;
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.logDebug(TAG, "getEffectiveProvider: GPS_PROVIDER.");
            return LocationManager.GPS_PROVIDER;
        }

        Logger.logWarn(TAG, "getEffectiveProvider: NULL.");
        return null;
    }

    /**
     * Fetches the system service again if the earlier lookup gave null, so a later call can
     * recover.
     */
    private boolean isLocationManagerAvailable() {
        if (locationManager == null) {
            locationManager =
                    (LocationManager)ChocolateApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            Logger.logWarn(TAG, "isLocationManagerAvailable false.");
            return false;
        }
        return true;
    }

    /**
     * Any one of three checks denies: the app's privacy agreement, fine location, then coarse
     * location. Both permissions must be granted for the request to go ahead.
     */
    private boolean isPermissionDenied() {
        if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            Logger.logInfo(TAG, "isPermissionDenied ime privacy denied.");
            return true;
        }

        if (ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.logInfo(TAG, "isPermissionDenied ACCESS_FINE_LOCATION denied.");
            return true;
        }
        if (ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.logInfo(TAG, "isPermissionDenied ACCESS_COARSE_LOCATION denied.");
            return true;
        }
        return false;
    }

    /**
     * Called on success, on timeout and on quit, so the handler stops receiving fixes after the
     * first result.
     */
    private void removeUpdates() {
        Logger.logDebug(TAG, "removeUpdates remove updates.");
        if (isLocationManagerAvailable()) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * A pending message 10 marks a request in flight, so a second request is dropped without
     * notifying anyone. Its caller is still served, because the manager passes the single result
     * to all queued listeners.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // 10: 定位超时消息
        if (hasMessages(10)) {
            Logger.logInfo(TAG, "requestLocation request is running.");
            return;
        }

        // 如果没有定位权限
        if (isPermissionDenied()) {
            notifyListener(false, null);
            return;
        }

        if (!isLocationManagerAvailable()) {
            notifyListener(false, null);
            return;
        }

        String provider = getEffectiveProvider();
        if (null == provider) {
            notifyListener(false, null);
            return;
        }

        // The timeout is posted before registering, so a provider that never delivers still ends
        // in failure after 5000 ms. Updates ask for a 20 ms minimum interval and 0 m distance and
        // arrive on this thread's looper.
        Logger.logInfo(TAG, "requestLocation start.");
        // 超时发送消息
        sendEmptyMessageDelayed(10, REQUEST_LOCATION_TIMEOUT);
        // 请求获取位置
        locationManager.requestLocationUpdates(provider, 20, 0, this, Looper.myLooper());
    }

    /**
     * handleMessage
     *
     * @param msg message
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            Logger.logInfo(TAG, "handleMessage msg is null.");
            return;
        }

        Logger.logDebug(TAG, "handleMessage msg : " + msg.what);

        // After quitting, messages still in the queue are dropped, so no late request or timeout
        // reaches the listener.
        if (quitting) {
            Logger.logInfo(TAG, "handleMessage looper is quit already, ignore.");
            return;
        }

        super.handleMessage(msg);
        switch (msg.what) {
        // 请求定位
        case 1: {
            requestLocation();
            break;
        }
        // 定位超时
        case 10: {
            // onLocationChanged removes message 10, so this branch runs only when no fix arrived
            // within five seconds.
            removeUpdates();
            notifyListener(false, null);
            break;
        }
        // 退出定位线程
        case 2: {
            if (!quitting) {
                // A request still in flight is failed before quitting, so waiting listeners still
                // get a result.
                if (hasMessages(10)) {
                    removeMessages(10);
                    notifyListener(false, null);
                }
                removeUpdates();
                quitting = true;
                // Quitting makes Looper.loop in LocationThread.run return, which ends the thread.
                Looper.myLooper().quit();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * onLocationChanged
     *
     * @param location location
     */
    @Override
    public void onLocationChanged(Location location) {
        Logger.logInfo(TAG, "onLocationChanged.");
        // Cancelling the timeout first keeps message 10 from reporting a second, failing result
        // for the same request.
        removeMessages(10);
        removeUpdates();

        // Geocoding runs synchronously on the location thread, which handles no other message
        // until it returns.
        Address address = getAddressFromLocation(location);
        ImeLocation imeLocation = parseLocation(location, address);
        // parseLocation returns null only for a null location. A fix without an address still
        // counts as success, just without a locality.
        if (imeLocation != null) {
            notifyListener(true, imeLocation);
        } else {
            notifyListener(false, null);
        }
    }

    /**
     * onProviderDisabled
     *
     * @param provider provider
     */
    @Override
    public void onProviderDisabled(String provider) {
        Logger.logDebug(TAG, "onProviderDisabled provider : " + provider);
    }

    /**
     * onProviderEnabled
     *
     * @param provider provider
     */
    @Override
    public void onProviderEnabled(String provider) {
        Logger.logDebug(TAG, "onProviderEnabled provider : " + provider);
    }

    /**
     * onStatusChanged
     *
     * @param provider provider
     * @param status status
     * @param extra extra
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extra) {
        Logger.logDebug(TAG, "onStatusChanged provider : " + provider + ", status : " + status);
    }

    // 把经纬度转化为地址
    private Address getAddressFromLocation(Location location) {
        if (location == null) {
            Logger.logWarn(TAG, "getFromLocation location is null.");
            return null;
        }

        try {
            long start = System.currentTimeMillis();

            // Asks for at most one address, in simplified Chinese. An IOException is logged and
            // yields null, but the coordinates are still reported.
            Geocoder geocoder = new Geocoder(ChocolateApp.getInstance(), Locale.SIMPLIFIED_CHINESE);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);

            long end = System.currentTimeMillis();
            Logger.logDebug(TAG, "getFromLocation cost : " + (end - start));

            if (Tools.isEmptyList(addresses)) {
                return null;
            }

            return addresses.get(0);
        } catch (IOException e) {
            Logger.logError(TAG, "getFromLocation IOException.");
        }
        return null;
    }

    // 将经纬度和地址转化为我的Location
    private ImeLocation parseLocation(Location location, Address address) {
        if (location == null) {
            Logger.logWarn(TAG, "parseLocation location is null.");
            return null;
        }

        // The time comes from the fix itself, not the current clock, so the manager's age checks
        // count from when the provider took it.
        ImeLocation ownLocation = new ImeLocation(location.getLatitude(), location.getLongitude(),
                location.getTime());
        if (address == null) {
            Logger.logInfo(TAG, "parseLocation address is null.");
            return ownLocation;
        }

        // 只需要获取locality
        if (!TextUtils.isEmpty(address.getLocality())) {
            // Only the locality is kept. An empty one leaves the field null, and the manager then
            // rejects the fix for locality lookups.
            ownLocation.setLocality(address.getLocality());
        }

        return ownLocation;
    }

    // 定位结果通知出去
    private void notifyListener(boolean bSuccess, ImeLocation location) {
        Logger.logInfo(TAG, "notifyListener isSuccess : " + bSuccess);
        // With a null listener, results are dropped without notice.
        if (listener == null) {
            return;
        }
        listener.onLocateComplete(bSuccess, location);
    }

    private ILocationListener listener;
    private LocationManager locationManager;
    /**
     * Set once by message 2 and never reset, so this handler cannot serve requests after quitting.
     */
    private boolean quitting = false;
    private static final String TAG = "LocationHandler";
    /**
     * 5 * 1000 = 5000 ms before a request is abandoned.
     */
    private static final int REQUEST_LOCATION_TIMEOUT = 5 * 1000;
}
