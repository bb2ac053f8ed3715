/*
 * Runs a started background service that follows the device location through the fused location
 * provider, turns each fix into a state name and checks it against the allowed list held in
 * CommanVar.state. Each start builds a fresh Play services client and picks an accuracy from the
 * enabled providers before connecting. Once connected, the service takes the last known fix and
 * then subscribes to periodic updates after the location settings check passes. A fix starts a
 * DownloadAddress task only while no check is in progress; the task reverse-geocodes on the device
 * and, when online with no result, falls back to the web geocoding service. Verdicts land in
 * shared static CommanVar fields, and unknown or invalid locations are posted to the backend
 * through Volley.
 */
package com.welveza.skill.snd.resultpanel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection and location listener, so the Play services client and every update
 * request call back into this instance.
 */
public class LocationCheckingService extends Service implements ConnectionCallbacks,
        OnConnectionFailedListener, LocationListener {

    protected static final String TAG = "LOCATION_SERVICE";
    private Context contextService;
    /**
     * Static and shared across the process; the geocoding task and request builders read it.
     * onDestroy leaves it set, so a recreated service skips the last-known-location lookup.
     */
    public static Location mCurrentLocation;
    /**
     * Updates are requested every 60 s, but they may arrive as often as every 30 s when other apps
     * drive the provider.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 30000;
    private GoogleApiClient mGoogleApiClient;
    private Boolean mRequestingLocationUpdates = false;
    private String mLastUpdateTime;
    private LocationRequest mLocationRequest;
    /**
     * True while a reverse geocode or its follow-up upload is in flight. It blocks new checks
     * until one of the completion paths sets it back to false.
     */
    private Boolean mCheckingLocation = false;
    /**
     * Rewritten by chooseNetworkGps before each request is built.
     */
    private int PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Postal code of the last on-device geocode result; it can be null when the address has none.
     */
    public static String postalCode = "";

    public static void startService(Context context) {
        context.startService(new Intent(context, LocationCheckingService.class));  // start service
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LocationCheckingService.class));  // stop service
    }

    /**
     * Returns true only for SUCCESS, so missing, disabled or outdated Play services all count as
     * unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int isPlayServicesAvailableCode = 0;
        try {
            isPlayServicesAvailableCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (NullPointerException | NumberFormatException e) {
            // code stays 0, so the services count as available
        }
        return isPlayServicesAvailableCode == ConnectionResult.SUCCESS;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationOn(Location location, Context context) {
        // From API 18 each fix carries its own mock flag; older versions only expose the global
        // developer setting, which is read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return location.isFromMockProvider();
        else {
            // Starts as "0" so that a failed read counts as mock locations being off.
            String mockLocation = "0";
            try {
                mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return !mockLocation.equals("0");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for the client builder and the provider checks, which run later from callbacks.
        contextService = getBaseContext();
        // Skips tracking when all states are allowed, on emulators, or without Play services.
        // START_STICKY still asks the system to recreate the service if it is killed.
        if (CommanVar.state.equalsIgnoreCase("all") || CommanVar.isEmulator || !isPlayServicesAvailable(contextService)) {
            return START_STICKY;
        }

        // A sticky restart delivers a null intent, so the client is only rebuilt on explicit
        // starts.
        if (intent != null) {

            Log.d(TAG, "In onHandleIntent");
            // The earlier client is unsubscribed and disconnected first, so repeated starts do not
            // leave two clients delivering updates.
            if (mGoogleApiClient != null) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
            buildGoogleApiClient();
            // Set before connect so that onConnected goes on to subscribe for updates.
            mRequestingLocationUpdates = true;

            mGoogleApiClient.connect();
        }
        return START_STICKY;
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(contextService)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Order matters: createLocationRequest copies the current PRIORITY, so the priority must
        // be chosen first.
        chooseNetworkGps();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(PRIORITY);
        Log.i(TAG, "startLocationUpdates1" + PRIORITY);
    }

    public boolean canGetLocation() {
        return isNetworkEnabled() || isGPSEnabled();
    }

    public boolean isNetworkEnabled() {
        LocationManager locationManager = (LocationManager) contextService.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) contextService.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS wins when enabled, and network alone gives balanced accuracy. With neither, the no-power
     * priority only receives fixes that other apps request.
     */
    private void chooseNetworkGps() {
        if (isGPSEnabled()) {
            PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else if (isNetworkEnabled()) {
            PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        } else
            PRIORITY = LocationRequest.PRIORITY_NO_POWER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down only when a start actually built and connected a client; starts that took the
        // early return leave nothing to clean up.
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    private void startLocationUpdates() {

        Log.i(TAG, "startLocationUpdates");
        // Confirms that device settings satisfy mLocationRequest before subscribing; the check is
        // asynchronous and answers in onResult.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Only SUCCESS leads to a subscription. Any other status, such as one needing user
                // resolution, leaves the service connected but without updates.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Permission is checked again because requestLocationUpdates requires it
                        // at call time.
                        if (ContextCompat.checkSelfPermission(contextService,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient, mLocationRequest, LocationCheckingService.this);
                        }
                        break;
                }
            }
        });
    }

    protected void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        if (mGoogleApiClient != null) {
            // Removing updates needs a connected client, so a client that is still connecting or
            // already disconnected is skipped.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
        // Without fine location permission it returns early, and the client stays connected but
        // never subscribes.
        if (ActivityCompat.checkSelfPermission(contextService, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the first connection in the process seeds the location from the last known fix.
        // getLastLocation may return null, and then no check starts.
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            if (!mCheckingLocation && mCurrentLocation != null) {
                checkAddress();
            }
        }

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        // A fix that arrives during a check replaces mCurrentLocation but starts no new check; the
        // running task may read this newer value.
        if (!mCheckingLocation)
            checkAddress();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects right away; onConnected then resubscribes because mRequestingLocationUpdates
        // is still true.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Only logged, with no retry, so the service keeps running without location.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    private void checkAddress() {

        // Set before the task starts, so overlapping fixes are ignored until a result path clears
        // it.
        mCheckingLocation = true;
        // Locale.US makes admin area names come back in that locale before they are compared with
        // the allowed list.
        Geocoder geocoder = new Geocoder(this, Locale.US);
        new DownloadAddress().execute(geocoder);
    }

    /**
     * Reverse-geocodes mCurrentLocation off the main thread, then judges the result on the main
     * thread in onPostExecute.
     */
    private class DownloadAddress extends AsyncTask<Geocoder, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(Geocoder... params) {

            publishProgress();
            // Reads the static field when the task runs, not a copy taken when the task started.
            if (mCurrentLocation == null) {
                return null;
            }
            try {
                // Asks for at most one address.
                return params[0].getFromLocation(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(), 1);

            } catch (IOException e) {
                // A geocoder I/O failure is reported with its coordinates. Null is then returned,
                // so onPostExecute still runs its own checks.
                sendUpdatedLocation("Unknown Location 0:Lat-" + mCurrentLocation.getLatitude()+": Long-"+mCurrentLocation.getLongitude(),
                        "", "Not able to get location of your device. This app strictly works in specified locations.", false);

                if (CommanVar.debugFlag) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {

            // Online with no address: report it, then try the web geocoding service. Offline with
            // no address falls to the else branch, where nothing matches and an empty state name
            // is reported as invalid.
            if (new ConnectionDetector(getBaseContext()).isConnectingToInternet() && (addresses == null || addresses.size() < 1)) {
                sendUpdatedLocation("Unknown Location 1:Lat-" + mCurrentLocation.getLatitude()+": Long-"+mCurrentLocation.getLongitude(),
                        "", "Not able to get location of your device. This app strictly works in specified locations..", false);
                googleAPIRequest();

            } else {

                String currentStateName = "";
                String matchedStateName = "";
                boolean matchStateValue = false;
                boolean isException = false;
                try {
                    Log.d(TAG, "In Download Address.");
                    if (addresses != null && addresses.size() > 0) {
                        // The admin area is the top-level region, such as a state. If it is null,
                        // isEmpty throws, and the generic catch marks the check as an exception.
                        currentStateName = addresses.get(0).getAdminArea();
                        postalCode = addresses.get(0).getPostalCode();
                        Log.d(TAG, "Statename found from location : " + currentStateName);
                        if (!currentStateName.isEmpty()) {
                            // Allowed states are separated by "~~". For example, with state
                            // "Kerala~~Goa", the admin area " goa " matches "Goa" after trimming
                            // and a case-insensitive compare.
                            String[] tmpStateList = CommanVar.state.split("~~");
                            for (String tmpAllowedState : tmpStateList) {
                                Log.d(TAG, "Found state : " + currentStateName + " Allowed State : " + tmpAllowedState);
                                // Empty entries from doubled separators are skipped. The loop
                                // keeps going after a match, so the last matching entry wins.
                                if (!tmpAllowedState.isEmpty() && currentStateName.trim().equalsIgnoreCase(tmpAllowedState.trim())) {
                                    matchedStateName = tmpAllowedState.trim();
                                    matchStateValue = true;
                                }
                            }
                        }
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.d(TAG, "ArrayIndexOutOfBoundsException :" + e.getMessage());
                    isException = true;
                } catch (Exception e) {
                    Log.d(TAG, "Exception :" + e.getMessage());
                    isException = true;
                }

                Log.d(TAG, "matchStateValue  :" + matchStateValue + " currentStateName :" + currentStateName);

                // Only the exact string "ALL" accepts any place; otherwise a matched entry is
                // required. The flag is cleared directly here because this branch makes no upload.
                if (CommanVar.state.equals("ALL") || (matchStateValue && !matchedStateName.equals(""))) {
                    // Location Found
                    Log.d(TAG, "Location Found valid" + CommanVar.state);
                    mCheckingLocation = false;
                    CommanVar.isValidState = true;
                    CommanVar.currentLocation = currentStateName;
                } else {
                    // Location Found Invalid
                    Log.d(TAG, "Location Found Invalid" + CommanVar.state);
                    // Exceptions are reported under a fixed label instead of a partial state name.
                    String reportedLocation = isException ? "Location Exception 2" : currentStateName;
                    CommanVar.isValidState = false;
                    CommanVar.currentLocation = currentStateName;
                    // The upload callbacks clear mCheckingLocation for this branch.
                    sendUpdatedLocation(reportedLocation, matchedStateName, "Your location is not valid. This app strictly works in specified locations.", false);
                }
            }
        }

    }

    /**
     * Puts the first parameter under "address" and the second under "state", broadcasts with
     * action CURRENT_LOCATION_RECEIVER, then stops the service, which runs the onDestroy cleanup.
     */
    private void sendBroadCast(String currentStateName, String currentAddress, String message) {
        Intent broadCast = new Intent();
        broadCast.putExtra("address", currentStateName);
        broadCast.putExtra("state", currentAddress);
        broadCast.putExtra("message", message);
        broadCast.setAction("CURRENT_LOCATION_RECEIVER");
        getBaseContext().sendBroadcast(broadCast);
        stopSelf();

    }

    /**
     * Posts form fields to updateDeviceLocation.php under the configured host and folder. Success
     * and failure are handled the same way: each optionally broadcasts, then clears
     * mCheckingLocation.
     */
    private void sendUpdatedLocation(final String currentAddress, final String currentStateName, final String message, final Boolean isBroadcast) {
        String updateLocationUrl = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/updateDeviceLocation.php";
        Log.d(TAG, " Url for update Location : " + updateLocationUrl);

        StringRequest updateLocationRequest = new StringRequest(Request.Method.POST, updateLocationUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, " Response for update Location : " + response);
                        if (isBroadcast)
                            sendBroadCast(currentStateName, currentAddress, message);
                        mCheckingLocation = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Response for update Location : " + error.getMessage());
                if (isBroadcast)
                    sendBroadCast(currentStateName, currentAddress, message);
                mCheckingLocation = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("location", currentAddress);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                // Volley calls getParams when it builds the request body, so the coordinates come
                // from mCurrentLocation at send time and may belong to a newer fix than the one
                // checked.
                params.put("getLatitude", String.valueOf(mCurrentLocation.getLatitude()));
                params.put("getLongitude", String.valueOf(mCurrentLocation.getLongitude()));
                Log.d(TAG, " Params for update Location : " + params);
                return params;
            }

        };
        // A 10 s timeout with zero retries means a single attempt, after which the error listener
        // runs.
        updateLocationRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(updateLocationRequest);
    }

    /**
     * Fallback reverse geocoding through the public web geocoding JSON endpoint, using the current
     * coordinates.
     */
    private void googleAPIRequest() {
        // Like sendUpdatedLocation, this uses the application's shared request queue.
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
        if(CommanVar.debugFlag)
            System.out.println("Google geocoding url" +url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(CommanVar.debugFlag)
                            System.out.println("google api response RESPONSE : " + response);
                        boolean isFound = false;
                        String tmpFormatedAddressName = "";
                        String stateName = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Requires status "OK" and a non-empty results array. getString throws
                            // a JSONException when status is missing, which is handled below.
                            if (jsonObject.getString("status") != null && jsonObject.getString("status").equalsIgnoreCase("OK") && jsonObject.getJSONArray("results").length() > 0) {
                                tmpFormatedAddressName = jsonObject.getJSONArray("results").getJSONObject(0).optString("formatted_address", "");
                                if(!tmpFormatedAddressName.isEmpty()){
                                    for (String tmpState : CommanVar.state.split("~~")) {
                                        // Matches by substring of the upper-cased formatted
                                        // address; for example, "PANAJI, GOA, INDIA" contains
                                        // "GOA". The last matching entry wins.
                                        if (!tmpState.isEmpty() && tmpFormatedAddressName.toUpperCase().contains(tmpState.trim().toUpperCase())) {
                                            stateName = tmpState.trim();
                                            isFound = true;
                                        }
                                    }
                                }

                            } else {
                                tmpFormatedAddressName = "";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable response is reported, then execution continues to the
                            // verdict below with nothing found.
                            sendUpdatedLocation("Location Exception GoogleApi:Lat-" + mCurrentLocation.getLatitude()+": Long-"+mCurrentLocation.getLongitude(), "",
                                    "Not able to get location of your device. This app strictly works in specified locations.", false);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        // The valid branch clears mCheckingLocation itself; the invalid branch
                        // only records the formatted address and makes no upload.
                        if (CommanVar.state.equals("ALL") || (isFound && !stateName.equals(""))) {
                            // Location Found
                            Log.d(TAG, "Location Found valid" + CommanVar.state);
                            mCheckingLocation = false;
                            CommanVar.isValidState = true;
                            CommanVar.currentLocation = stateName;
                        } else {
                            // Location Found Invalid
                            Log.d("GoogleApi", "Location Found Invalid" + tmpFormatedAddressName);
                            CommanVar.isValidState = false;
                            CommanVar.currentLocation = tmpFormatedAddressName;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are reported with the coordinates, and that upload's
                // callbacks clear mCheckingLocation.
                sendUpdatedLocation("Google API:Lat-" + mCurrentLocation.getLatitude()+": Long-"+mCurrentLocation.getLongitude(), "",
                        "Not able to get location of your device. This app strictly works in specified locations.", false);
            }
        });

        queue.add(stringRequest);

    }


}
