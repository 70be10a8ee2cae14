/*
 * Registers, once and only with both location permissions, one shared listener for GPS and network
 * updates and one GPS satellite listener. Each fix inside a latitude/longitude box is shifted by a
 * formula, rounded to two decimals and kept in static fields. The first such fix is sent to the
 * callback of the call that created the listener. Every call of locate then re-requests updates
 * and answers at once with an error, the cached position, or nothing while a first fix is still
 * awaited.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

/**
 * All state is static, so every caller shares one registration and one cached position.
 */
public class LocationHelper {
    /**
     * Set by the listener to the converted position, rounded to two decimals. It stays null until
     * the first fix inside the covered box.
     */
    public static Double lastLatitude;
    /**
     * Written together with lastLatitude from element 0 of the converted pair, with the same
     * rounding.
     */
    public static Double lastLongitude;
    /**
     * Created once under the class lock; it captures the callback of the call that created it.
     */
    public static LocationListener locationListener;
    /**
     * Non-null once registration has run; the check before the lock lets later calls skip it.
     */
    public static LocationManager locationManager;

    /**
     * Rewritten on every call of locate from the current permission state.
     */
    public static boolean hasPermission;
    /**
     * Written only by the satellite listener and read only for the "low power" error.
     */
    public static boolean hasEnoughSatellites;
    /**
     * Turns false after the first fix inside the box and is never set back, so it gates both the
     * listener's single callback and the cached reply.
     */
    public static boolean waitingForFirstFix = true;


    /**
     * Nothing is registered unless both fine and coarse location are granted.
     */
    public static void locate(Context context, final LocationCallback callback) {
        if (locationManager == null) {
            // A denied permission leaves locationManager null, so a later call tries registration
            // again.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else {
                synchronized (LocationHelper.class) {
                    // Checked again under the lock so that concurrent first calls create only one
                    // manager and one listener.
                    if (locationManager == null) {
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        // This listener reports only to the callback captured here; callbacks
                        // passed to later calls get a position only through the cached branch
                        // further down.
                        locationListener = new LocationListener() {
                            @Override // android.location.LocationListener
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override // android.location.LocationListener
                            public void onProviderEnabled(String provider) {
                                // Permission is checked again because it can be revoked after
                                // registration, and requestLocationUpdates requires it.
                                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // Updates come at most every 15000 ms with a minimum distance of
                                // 0, so only time limits them.
                                if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000L, 0.0f, locationListener);
                                } else if (LocationManager.GPS_PROVIDER.equals(provider)) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 0.0f, locationListener);
                                }
                            }

                            @Override // android.location.LocationListener
                            public void onProviderDisabled(String provider) {
                            }

                            @Override // android.location.LocationListener
                            public void onLocationChanged(Location location) {
                                double[] converted;
                                // A null location is ignored: nothing is stored and no callback
                                // runs.
                                if (location != null) {
                                    double longitude = location.getLongitude();
                                    double latitude = location.getLatitude();
                                    // Positions outside the covered box give no result; inside it the regional datum shift is applied
                                    if (longitude < 72.004d || longitude > 137.8347d || latitude < 0.8293d || latitude > 55.8271d) {
                                        converted = null;
                                    } else {
                                        // Offsets are built from the distance to the point (105,
                                        // 35); for example longitude 116.4 and latitude 39.9 give
                                        // x = 11.4 and y = 4.9.
                                        double x = longitude - 105.0d;
                                        double y = latitude - 35.0d;
                                        double twoX = x * 2.0d;
                                        double tenthX = x * 0.1d;
                                        double tenthXY = tenthX * y;
                                        // Each offset is a polynomial in x and y plus three
                                        // weighted groups of sine terms, each group scaled by 2/3
                                        // and added to the step before.
                                        double latBase = Math.sqrt(Math.abs(x)) * 0.2d
                                                + (tenthXY + (y * 0.2d * y + (y * 3.0d + (twoX + -100.0d))));
                                        double sixXPi = 6.0d * x * Math.PI;
                                        double latSixXTerm = Math.sin(sixXPi) * 20.0d;
                                        double twoXPi = twoX * Math.PI;
                                        double latStep1 = (Math.sin(twoXPi) * 20.0d + latSixXTerm) * 2.0d / 3.0d + latBase;
                                        double yPi = y * Math.PI;
                                        double yTerm = Math.sin(yPi) * 20.0d;
                                        double latStep2 = (Math.sin(y / 3.0d * Math.PI) * 40.0d + yTerm) * 2.0d / 3.0d
                                                + latStep1;
                                        double yTwelfthTerm = Math.sin(y / 12.0d * Math.PI) * 160.0d;
                                        double latOffset = (Math.sin(yPi / 30.0d) * 320.0d + yTwelfthTerm) * 2.0d / 3.0d + latStep2;
                                        double lngBase = Math.sqrt(Math.abs(x)) * 0.1d
                                                + (tenthX * x + (y * 2.0d + (x + 300.0d)) + tenthXY);
                                        double lngSixXTerm = Math.sin(sixXPi) * 20.0d;
                                        double lngStep1 = (Math.sin(twoXPi) * 20.0d + lngSixXTerm) * 2.0d / 3.0d + lngBase;
                                        double xTerm = Math.sin(x * Math.PI) * 20.0d;
                                        double lngStep2 = (Math.sin(x / 3.0d * Math.PI) * 40.0d + xTerm) * 2.0d / 3.0d
                                                + lngStep1;
                                        double xTwelfthTerm = Math.sin(x / 12.0d * Math.PI) * 150.0d;
                                        double lngOffset = (Math.sin(x / 30.0d * Math.PI) * 300.0d + xTwelfthTerm) * 2.0d / 3.0d
                                                + lngStep2;
                                        // Each offset is scaled into degrees by dividing by a
                                        // radius derived from semiMajorAxis and the fix's
                                        // latitude; longitude also divides by cos(latitude).
                                        double radLat = latitude / 180.0d * Math.PI;
                                        double sinLat = Math.sin(radLat);
                                        double magic = 1.0d - 0.006693421622965943d * sinLat * sinLat;
                                        double sqrtMagic = Math.sqrt(magic);
                                        double semiMajorAxis = GeoConstants.semiMajorAxis;
                                        // The pair is ordered longitude first, latitude second,
                                        // which the indexing below relies on.
                                        converted = new double[]{longitude
                                                + lngOffset * 180.0d / (Math.cos(radLat) * (semiMajorAxis / sqrtMagic) * Math.PI),
                                                latitude + latOffset * 180.0d
                                                / (0.9933065783770341d * semiMajorAxis / (magic * sqrtMagic) * Math.PI)};
                                    }
                                    // converted is null only outside the box. For example,
                                    // longitude 2.35 is below 72.004, so nothing is stored and no
                                    // callback runs; 116.4, 39.9 passes all four bounds.
                                    if (converted != null && converted.length == 2) {
                                        LocationHelper.lastLongitude = converted[0];
                                        LocationHelper.lastLatitude = converted[1];
                                        // Coordinates are reported rounded to two decimals
                                        DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                        // Example: 116.397428 is formatted "116.40" and parsed to
                                        // 116.4. Locale.US keeps '.' as the separator so
                                        // parseDouble accepts the text.
                                        String longitudeText = decimalFormat.format(LocationHelper.lastLongitude);
                                        String latitudeText = decimalFormat.format(LocationHelper.lastLatitude);
                                        LocationHelper.lastLongitude = Double.parseDouble(longitudeText);
                                        LocationHelper.lastLatitude = Double.parseDouble(latitudeText);
                                        // Only the first fix inside the box reaches the callback;
                                        // later fixes just refresh the static fields.
                                        if (LocationHelper.waitingForFirstFix) {
                                            LocationHelper.waitingForFirstFix = false;
                                            callback.onLocation(LocationHelper.lastLongitude, LocationHelper.lastLatitude);
                                        }
                                    }
                                }
                            }
                        };
                        // Counts the satellites that show a signal, so that locate can tell a weak
                        // GPS apart from a fix that is still pending.
                        GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
                            @Override // android.location.GpsStatus.Listener
                            public void onGpsStatusChanged(int event) {
                                int usedSatellites;
                                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // The status is fetched for every event, but it is only read for
                                // satellite-status events.
                                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                                    int maxSatellites = gpsStatus.getMaxSatellites();
                                    Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
                                    int counted = 0;
                                    // Only satellites with a non-zero signal-to-noise ratio count,
                                    // and the loop stops once the count exceeds
                                    // getMaxSatellites().
                                    while (it.hasNext() && counted <= maxSatellites) {
                                        if (it.next().getSnr() != 0.0f) {
                                            counted++;
                                        }
                                    }
                                    usedSatellites = counted;
                                } else {
                                    usedSatellites = 0;
                                }
                                // Needs at least 4. For example, five satellites of which three
                                // have a signal give 3, so the flag is false. Any event other than
                                // a satellite-status event sets it false.
                                LocationHelper.hasEnoughSatellites = usedSatellites >= 4;
                            }
                        };
                        // The satellite listener is added only here, once; location updates are
                        // requested for each provider that is enabled right now.
                        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            locationManager.addGpsStatusListener(gpsStatusListener);
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 0.0f, locationListener);
                            }
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000L, 0.0f, locationListener);
                            }
                        }
                    }
                }
            }
        }
        // Computed on every call, whether or not registration happened above.
        boolean permitted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        hasPermission = permitted;
        if (!permitted) {
            callback.onError(" GPS is error [ no access ] ");
        } else {
            // Every call asks again for updates from each enabled provider, using the same shared
            // listener.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 0.0f, locationListener);
            }
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000L, 0.0f, locationListener);
            }
            // The outcomes are checked in order: no provider enabled gives "not open", a cached
            // fix is returned at once, and a weak GPS with the network off gives "low power".
            if (!networkEnabled && !gpsEnabled) {
                callback.onError(" GPS is error [ not open ] ");
            } else if (!waitingForFirstFix) {
                DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
                String longitudeText = decimalFormat.format(lastLongitude);
                String latitudeText = decimalFormat.format(lastLatitude);
                lastLongitude = Double.parseDouble(longitudeText);
                lastLatitude = Double.parseDouble(latitudeText);
                callback.onLocation(lastLongitude, lastLatitude);
            } else if (!networkEnabled && !hasEnoughSatellites) {
                callback.onError(" GPS is error [ low power ] ");
            }
        }
    }

    /**
     * onLocation receives longitude first, then latitude.
     */
    public interface LocationCallback {
        void onLocation(double longitude, double latitude);

        void onError(String error);
    }
}
