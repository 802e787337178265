/*
 * Finds the device's position and turns it into place names and codes for the rest of the app.
 * startLocation first uses the newest last-known fix of any enabled provider; only when none
 * exists does it ask the network provider, or else GPS, for one fresh fix, guarded by a 30 s
 * timeout. Either fix goes to onLocated, which geocodes on a new thread, stores the result here
 * and in LocationTask.lastLocation, then reports through notifyLocation. Every failure goes
 * through notifyError, and both notify paths reach the listeners on the main thread.
 */
package com.zaltatro.fanxing.common.helper;

import android.Manifest;
import android.app.Activity;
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device once per startLocation call through the platform LocationManager, resolves
 * province, city and district with the Geocoder, keeps the last result and tells every registered
 * LocationTask.LocationListener. Coordinates read NaN until a location has been found.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";

    /** Error codes given to LocationListener.onError. */
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_PROVIDER = 13;

    /** Location types given to LocationListener.onLocation. */
    public static final int TYPE_CACHED = 1;
    public static final int TYPE_FRESH = 2;

    /**
     * Earth radius in metres used by calculateDistance; with it one degree of arc comes to about
     * 111,319 m.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * After 30,000 ms without a fresh fix, the timeout runnable posted in startLocation ends the
     * round.
     */
    private static final long LOCATE_TIMEOUT_MS = 30000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile LocationHelper instance;

    /**
     * Every access, including snapshot, locks on the list itself.
     */
    private final List<LocationTask.LocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    /**
     * True only while a fresh single update is pending; the cached path never sets it. It is
     * cleared by the fix, by the provider going off, by the timeout or by a SecurityException.
     */
    private boolean locating;

    /**
     * Replaced on the geocoding thread after resolveAddress has run; null until the first fix.
     */
    private LocationTask.LocationInfo lastLocation;
    /**
     * Place names and codes of the last geocoded fix; empty until one resolves, and left as they
     * were when no Geocoder is present or no address comes back.
     */
    private String provinceName = "";
    private String provinceCode = "";
    private String cityName = "";
    private String cityCode = "";
    private String areaName = "";
    private String areaCode = "";

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
    }

    public void addListener(LocationTask.LocationListener listener) {
        synchronized (listeners) {
            // A null listener or one already present is ignored, so one listener is never told
            // twice.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LocationTask.LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The activity that asked for the location; null lets go of it.
     */
    public void setActivity(Activity activity) {
        // Held weakly so a finished activity can still be collected.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * Starts one locating round; the listeners hear the outcome on the main thread. A round
     * already running is not started twice.
     */
    public void startLocation(Activity activity) {
        setActivity(activity);
        // The application context is used even when an activity is given, so the geocoding thread
        // never holds the activity itself.
        final Context context = activity != null ? activity.getApplicationContext() : FxApplication.appContext;
        if (context == null) {
            notifyError(ERROR_NO_PROVIDER);
            return;
        }
        // Permission is checked before the locating flag, so a call made during a running round
        // without permission still reports ERROR_NO_PERMISSION.
        if (!hasPermission(context)) {
            notifyError(ERROR_NO_PERMISSION);
            return;
        }
        // A second call while a fresh update is pending returns silently; registered listeners
        // hear the running round's result instead.
        if (locating) {
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            notifyError(ERROR_NO_PROVIDER);
            return;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the last-known fix with the
            // largest getTime wins: network at 1000 ms and gps at 2000 ms picks gps.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the provider calls is reported like a missing permission.
            notifyError(ERROR_NO_PERMISSION);
            return;
        }
        // A cached fix ends the round at once as TYPE_CACHED, without asking for a fresh one.
        if (best != null) {
            onLocated(context, best, TYPE_CACHED);
            return;
        }
        // Network is preferred over GPS; with neither enabled there is nothing to ask.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            notifyError(ERROR_NO_PROVIDER);
            return;
        }
        // Set before the request so a call arriving meanwhile is turned away.
        locating = true;
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locating = false;
                // The listener object is also the token of the timeout post, so removing its
                // messages cancels the timeout.
                mainHandler.removeCallbacksAndMessages(this);
                onLocated(context, location, TYPE_FRESH);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Also reached from the timeout with a null provider; removeUpdates drops the
                // pending single request so a late fix cannot report after the error.
                locating = false;
                mainHandler.removeCallbacksAndMessages(this);
                manager.removeUpdates(this);
                notifyError(ERROR_NO_PROVIDER);
            }
        };
        try {
            // Callbacks arrive on the main looper, the same thread that runs the timeout, so the
            // two never run at once.
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            // A provider that gets no fix (GPS indoors) ends the round as one that is off.
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onProviderDisabled(null);
                }
            }, listener, SystemClock.uptimeMillis() + LOCATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Clears the flag set above; otherwise every later round would return early.
            locating = false;
            notifyError(ERROR_NO_PERMISSION);
        }
    }

    /**
     * Either fine or coarse location permission is enough.
     */
    private static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reverse geocoding blocks, so each fix gets its own thread; listeners are still told on the
     * main thread through notifyLocation.
     */
    private void onLocated(final Context context, Location location, final int type) {
        final LocationTask.LocationInfo info = new LocationTask.LocationInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolveAddress(context, info);
                // Stored both here and in LocationTask.lastLocation before anyone is told, so a
                // listener reading either one sees this fix.
                lastLocation = info;
                LocationTask.lastLocation = info;
                notifyLocation(info, type);
            }
        }).start();
    }

    /**
     * Fills the names from the Geocoder; a device without one keeps only the coordinates.
     */
    private void resolveAddress(Context context, LocationTask.LocationInfo info) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            // Only the first match is asked for; names come in Locale.CHINA and are then compared
            // exactly with the shipped province names.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(info.latitude, info.longitude, 1);
            // No address leaves names, codes and the place fields of info unchanged, while the
            // coordinates are still stored and reported.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            provinceName = notNull(address.getAdminArea());
            cityName = notNull(address.getLocality());
            areaName = notNull(address.getSubLocality());
            // The platform Geocoder gives names only; the codes are those of the shipped place data
            // (province.json's key, cities.json's code). That data holds no districts, so the area
            // code stays empty.
            SchoolDataHelper places = new SchoolDataHelper();
            // Reset first so a province missing from the list gives an empty code rather than the
            // previous one.
            provinceCode = "";
            for (StringTriple province : places.loadProvinces()) {
                // Exact String.equals, so a name spelled differently by the Geocoder gets no code.
                if (province.third.equals(provinceName)) {
                    provinceCode = province.second;
                    break;
                }
            }
            cityCode = places.loadCityCode(cityName);
            areaCode = "";
            info.city = cityName;
            info.district = areaName;
            // getMaxAddressLineIndex is -1 when the address has no lines, which gives an empty
            // address.
            info.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        } catch (Exception e) {
            // Any failure, such as a geocoder I/O error, is only logged; onLocated still stores
            // and reports the coordinates.
            Log.w(TAG, "resolveAddress: " + e.getMessage());
        }
    }

    private void notifyLocation(final LocationTask.LocationInfo info, final int type) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (LocationTask.LocationListener listener : snapshot()) {
                    listener.onLocation(info, type);
                }
            }
        });
    }

    private void notifyError(final int error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (LocationTask.LocationListener listener : snapshot()) {
                    listener.onError(error);
                }
            }
        });
    }

    /** Listeners remove themselves from their callbacks, so they are told from a copy. */
    private List<LocationTask.LocationListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the listeners run before this returns; from any other thread the call
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    public LocationTask.LocationInfo getLastLocation() {
        return lastLocation;
    }

    public double getLatitude() {
        // NaN means no fix yet, which isInvalidCoordinate recognises.
        return lastLocation == null ? Double.NaN : lastLocation.latitude;
    }

    public double getLongitude() {
        return lastLocation == null ? Double.NaN : lastLocation.longitude;
    }

    public boolean isInvalidCoordinate(double coordinate) {
        return Double.isNaN(coordinate) || Double.isInfinite(coordinate);
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Metres between two points given as decimal strings; NEGATIVE_INFINITY when any of them is
     * missing or not a number.
     */
    public static double calculateDistance(String lat1, String lon1, String lat2, String lon2) {
        // Each value goes through parse, so empty, unparsable or infinite input becomes NaN.
        double la1 = parse(lat1), lo1 = parse(lon1), la2 = parse(lat2), lo2 = parse(lon2);
        if (Double.isNaN(la1) || Double.isNaN(lo1) || Double.isNaN(la2) || Double.isNaN(lo2)) {
            return Double.NEGATIVE_INFINITY;
        }
        // Haversine formula: a and b are the latitude and longitude differences in radians and s
        // is the central angle; (0,0) to (1,0) gives s = 0.017453 and about 111,319 m.
        double radLat1 = Math.toRadians(la1);
        double radLat2 = Math.toRadians(la2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lo1) - Math.toRadians(lo2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    private static double parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return Double.NaN;
        }
        try {
            double d = Double.parseDouble(value.trim());
            // parseDouble accepts Infinity, so infinities are folded into NaN as well; the text
            // NaN parses to NaN itself.
            return Double.isInfinite(d) ? Double.NaN : d;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * "800m" under a kilometre, "1.5km" up to 100 km, ">100km" beyond; "" for no distance.
     */
    public static String formatDistance(double metres) {
        // The NEGATIVE_INFINITY from calculateDistance lands here and gives an empty string.
        if (metres < 0 || Double.isNaN(metres)) {
            return "";
        }
        if (metres < 1000) {
            // Truncates, and lifts anything under 1 m to 1, so 0.4 gives 1m and 999.9 gives 999m.
            return ((int) Math.max(metres, 1)) + "m";
        }
        // Inclusive bound: 100000 gives 100.0km and 1500 gives 1.5km; Locale.US keeps the dot as
        // the decimal mark.
        if (metres <= 100000) {
            return String.format(Locale.US, "%.1fkm", metres / 1000);
        }
        return ">100km";
    }
}
