/*
 * Polls the device position in a started service and publishes it for the rest of the app.
 * onStartCommand schedules getLocation every 30 seconds on a handler. getLocation registers this
 * service for updates from the GPS or network provider and reads a last known fix. The platform
 * then delivers fixes to onLocationChanged, which writes them as strings into Constants.LATITUDE
 * and Constants.LONGITUDE, where SavingLocation reads them. onDestroy cancels both the poll and
 * the registration.
 */
package mds.itrc.com.bookingdispatchmobile.service;

import android.Manifest.permission;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import mds.itrc.com.bookingdispatchmobile.activity.Constants;
import mds.itrc.com.bookingdispatchmobile.dao.LocationDataSource;

public class LocationService extends Service implements LocationListener {

    /**
     * Fetched again on each poll; onDestroy uses it only when at least one poll has run.
     */
    protected LocationManager locationManager;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    double lat;
    double lon;
    /**
     * Cached fix from getLastKnownLocation; once it is non-null, later polls skip both provider
     * lookups below and reuse it.
     */
    Location location;
    LocationDataSource locationDataSource;
    /**
     * Created with the service on the main thread, so the poll runs on the main thread's looper.
     */
    final Handler handler = new Handler();


    /**
     * Binding throws, so the service works only when started with startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                getLocation();

                // Re-posts itself, so the poll repeats every 30 seconds until the service is
                // destroyed; the first run waits 30 seconds too.
                handler.postDelayed(this, 30000);
            }
        };

        handler.postDelayed(run, 30000);

        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // onStartCommand schedules a fresh poll.
        return START_STICKY;
    }

    public void getLocation() {
        try {

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Updates need at least one of the fine or coarse location permissions; with neither
            // granted, the poll does nothing.
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // No location permission granted; nothing to do.
            } else{
                if (isGPSEnabled) {
                    if (location == null) {
                        // Asks for a GPS fix at most every 30000 ms, and only after a move of 10
                        // metres.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                30000,
                                10,
                                this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }

                // Fall back to the network provider when GPS gave no location.
                if (location == null){
                    if (isNetworkEnabled){
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                30000,
                                10,
                                this);
                        if (locationManager!= null){
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                }

                // With a fix in hand, each poll registers for network updates and copies the
                // coordinates into lat and lon for logging.
                if (location != null){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER
                            , 30000, 10, this);
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    System.out.println("LatLng: "+lat+","+lon);
                }
            }
        }

        catch (Exception e){
            // Any failure, such as a SecurityException from the permission-guarded calls, is only
            // logged, and the next poll tries again.
            e.printStackTrace();
        }
    }

    /**
     * Called by the location manager for each new fix. The string form, e.g. 51.5 written as
     * "51.5", is what SavingLocation parses back with Double.parseDouble.
     */
    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        String latString = Double.toString(latitude);
        String lonString = Double.toString(longitude);

        Constants.LATITUDE = latString;
        Constants.LONGITUDE = lonString;

        System.out.println("OnChangeLocation: "+latitude+","+longitude);
        System.out.println("Location is::::::::::: "+Constants.LATITUDE+","+Constants.LONGITUDE);


    }

    /**
     * Stops the polling loop and the location updates this listener is registered for.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Provider status callbacks are left empty; only onLocationChanged publishes positions.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
