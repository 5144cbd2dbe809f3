// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (not served; the real one asks
// the device and AMap's server). A fix is the newest last known location of Android's enabled providers, the
// address comes from Android's Geocoder; the answer reaches the listener on the main thread after
// startLocation returns. Errors: 12 without a location permission, 13 when no provider has a location.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_LOCATION = 13;

    private final Context context;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Asks for one fix; the listener gets it (or an error) from the main thread's queue. */
    public void startLocation() {
        handler.post(() -> listener.onLocationChanged(locate()));
    }

    /** Drops an answer not yet delivered. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Drops an answer not yet delivered and lets go of the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return error(ERROR_NO_PERMISSION);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        if (latest == null) {
            return error(ERROR_NO_LOCATION);
        }
        AMapLocation result = new AMapLocation(latest);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(latest.getLatitude(), latest.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.setCity(orEmpty(address.getLocality()));
                    result.setDistrict(orEmpty(address.getSubLocality()));
                    result.setStreet(orEmpty(address.getThoroughfare()));
                    result.setNumber(orEmpty(address.getSubThoroughfare()));
                }
            } catch (IOException e) {
                // The fix stands without an address.
            }
        }
        return result;
    }

    private static AMapLocation error(int code) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        return location;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
