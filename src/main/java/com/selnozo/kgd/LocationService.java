/*
 * Runs in the background and records location fixes from the GPS and network providers, requested
 * at ten-minute intervals, during hours 12 to 21. When the user has stayed within 3000 metres of
 * driving distance, it posts a nearby-deals notification and logs the position to the server.
 * Settings arrive as intent extras in onStartCommand, are saved to the ServiceShared preferences,
 * and are kept in static fields that the listeners read. Each fix is appended to one shared list,
 * and checkMovement compares an older and the newest fix of that provider. If enough time has
 * passed, a connectivity check and then a Google Distance Matrix request decide the outcome.
 */
package com.selnozo.kgd;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service {

    private final String TAG = "serviceTest";
    /**
     * Static settings written only by onStartCommand and read by the listeners and checkMovement.
     * They keep their values across service instances in the same process.
     */
    private static boolean serverPublish;
    private static boolean nearByPublish;
    /**
     * Minutes between the two fixes compared in checkMovement. It defaults to 20 from both the
     * intent and the saved settings, and is 0 until onStartCommand first runs.
     */
    private static int nearbyInterval;
    /**
     * 10000 * 60 = 600000 ms, or ten minutes, passed as the minimum time between updates. The
     * divisor 10 in checkMovement assumes this value.
     */
    private static final int LOCATION_INTERVAL = 10000 * 60;
    /**
     * Null or empty means logOnServer sends nothing.
     */
    private static String firebaseTokenId;

    SharedPreferences sharedPreferences;

    private class UserLocation {
        private double lattitude;
        private double longitude;
        private String provider;

        public UserLocation(double lattitude, double longitude, String provider) {
            this.lattitude = lattitude;
            this.longitude = longitude;
            this.provider = provider;
            // The time is taken when the record is created, not from the Location, so it reflects
            // when the fix reached the listener.
            this.time = System.currentTimeMillis();
        }

        private long time;

        /**
         * Called on the newest record right after it is appended. It compares fixes of that
         * record's provider only, and on a match it clears the whole shared list.
         */
        public void checkMovement(final ArrayList<UserLocation> userLocations) {

            // Number of records expected per interval at one fix per 10 minutes. With the default
            // 20 this is 2, so a provider's 3 records compare its first against its third.
            int noOfIntermediateRecords = nearbyInterval / 10;
            if (userLocations != null && userLocations.size() > noOfIntermediateRecords) {
                // GPS and network fixes share the list, each provider at one fix per 10 minutes, so
                // the records are counted among this fix's own provider only.
                ArrayList<UserLocation> providerLocations = new ArrayList<>();
                for (UserLocation userLocation : userLocations) {
                    if (userLocation.provider.equals(provider)) {
                        providerLocations.add(userLocation);
                    }
                }
                int totalLocations = providerLocations.size();
                // Guards the index below. With 2 intermediate records this provider needs at least
                // 3 fixes, so that index total-3 is never negative.
                if (noOfIntermediateRecords < totalLocations) {
                    // With 5 provider fixes and 2 intermediate records, this takes index 2 and
                    // compares it with index 4, which are twenty minutes apart at the requested
                    // rate.
                    final UserLocation previousUserLocation = providerLocations.get(totalLocations - (noOfIntermediateRecords + 1));
                    final UserLocation currentUserLocation = providerLocations.get(totalLocations - 1);
                    // Converts milliseconds to minutes, truncated by the cast: 1,182,000 ms is
                    // 19.7 and becomes 19.
                    int differenceInMinuts = (int) ((currentUserLocation.getTime() - previousUserLocation.getTime()) / 60000.0F);
                    // Allows four minutes of slack for late updates. With the default 20, a gap of
                    // 16 minutes or more is enough.
                    if (differenceInMinuts >= nearbyInterval - 4) {

                        // The connectivity check runs first, and the distance request starts only
                        // if it succeeds. Both use request code 0, and their results are handled
                        // in these nested callbacks.
                        new InternetConnectivity(new NetworkCallBack() {
                            @Override
                            public void networkCallBack(boolean result, int requestCode) {
                                if (result) {

                                    // Asks for the driving distance from the older fix to the
                                    // newer one. With one origin and one destination, the reply
                                    // holds one row with one element.
                                    new DownloadWebUrlText("https://maps.googleapis.com/maps/api/distancematrix/json?origins="
                                            + previousUserLocation.getLattitude() + "," + previousUserLocation.getLongitude()
                                            + "&destinations=" + currentUserLocation.getLattitude() + "," + currentUserLocation.getLongitude()
                                            + "&mode=driving&language=en-EN&sensor=false&key=YOUR_API_KEY"
                                            , new WebCallBackString() {
                                        @Override
                                        public void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage) {
                                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                                try {
                                                    JSONObject mainObject = new JSONObject(result);
                                                    JSONArray rowsJsonArray = mainObject.optJSONArray("rows");
                                                    if (rowsJsonArray != null && rowsJsonArray.length() > 0) {
                                                        for (int count = 0; count < rowsJsonArray.length(); count++) {
                                                            JSONObject singleRowObject = rowsJsonArray.optJSONObject(count);
                                                            JSONArray elementsJsonArray = singleRowObject.optJSONArray("elements");
                                                            if (elementsJsonArray != null && elementsJsonArray.length() > 0) {
                                                                JSONObject singleElementsObject = elementsJsonArray.getJSONObject(0);
                                                                // Only the first element is read. If the distance
                                                                // object is missing, the getLong call below throws,
                                                                // the catch ignores it, and nothing fires.
                                                                JSONObject distanceObject = singleElementsObject.optJSONObject("distance");
                                                                long distanceInMetrs = distanceObject.getLong("value");
                                                                // Staying within 3000 metres counts as not having
                                                                // moved: notify, log the newer position, and empty
                                                                // the shared list so later checks start from fresh
                                                                // fixes of both providers.
                                                                if (distanceInMetrs <= 3000) {
                                                                    fireNotification();
                                                                    logOnServer(currentUserLocation);
                                                                    userLocations.clear();
                                                                }

                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, 0).execute();
                                }
                            }
                        }, 0).execute();
                    }
                }
            }
        }

        /**
         * Sends the Firebase token, the account's stored user id and the newer coordinates as a
         * POST form. The reply is ignored, and any exception is only printed.
         */
        private void logOnServer(UserLocation currentUserLocation) {
            try {
                if (firebaseTokenId != null && firebaseTokenId.length() != 0) {

                    Utility.log("test", "firebase token present");

                    Map<String, String> mapBody = new HashMap<>();
                    mapBody.put("firebase_token_id", firebaseTokenId);
                    // A missing stored id is sent as an empty string.
                    SharedPreferences sharedPreferences = getSharedPreferences("com.selnozo.kgd.account", MODE_PRIVATE);
                    mapBody.put("social_id", sharedPreferences.getString("webUserID", ""));
                    // Appending "" turns the double into its Double.toString text.
                    mapBody.put("lattitude", currentUserLocation.getLattitude() + "");
                    mapBody.put("longitude", currentUserLocation.getLongitude() + "");
                    new DownloadWebUrlText("https://www.foodoffers.example/app/nearby_notification_log.php", mapBody, DownloadWebUrl.METHOD.POST, new WebCallBackString() {
                        @Override
                        public void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage) {

                        }
                    }, 1).execute();
                }
            } catch (Exception e) {
e.printStackTrace();
            }

        }



        long getTime() {
            return time;
        }

        double getLattitude() {
            return lattitude;
        }

        double getLongitude() {
            return longitude;
        }
    }

    /**
     * Shared by the GPS and network listeners, so fixes from both providers are appended to one
     * list; it lives as long as this service instance.
     */
    private ArrayList<UserLocation> userLocations = new ArrayList<>();


    /**
     * Created lazily in initializeLocationManager. It stays null when location permission was
     * missing in onCreate.
     */
    private LocationManager mLocationManager = null;


    /**
     * Constructor
     */
    public LocationService() {

    }

    /**
     * On bind
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * On start command
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        // A START_STICKY restart can pass a null intent, so the settings from the last real start
        // are saved here and read back in that case.
        sharedPreferences=getSharedPreferences("ServiceShared",MODE_PRIVATE);
        if(intent!=null) {
            serverPublish = intent.getBooleanExtra("server_publish",true);
            nearByPublish = intent.getBooleanExtra("nearby_publish",true);
            // Missing extras default to publishing on and a 20-minute interval. A missing token
            // becomes null and is stored as given.
            nearbyInterval=intent.getIntExtra("nearby_interval",20);
            firebaseTokenId=intent.getStringExtra("firebase_token");

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("server_publish",serverPublish);
            editor.putBoolean("nearby_publish",nearByPublish);
            editor.putInt("nearby_interval",nearbyInterval);
            editor.putString("firebase_token",firebaseTokenId);
            // commit writes synchronously, so the values are saved before the method continues.
            editor.commit();
        }else{

            serverPublish = sharedPreferences.getBoolean("server_publish",true);
            nearbyInterval = sharedPreferences.getInt("nearby_interval",20);
            nearByPublish = sharedPreferences.getBoolean("nearby_publish",true);
            firebaseTokenId = sharedPreferences.getString("firebase_token",null);
        }
        // Either flag off stops the service, and onDestroy then removes the listeners.
        if(!serverPublish||!nearByPublish){
            stopSelf();
        }

        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after it is killed, which is when the
        // null-intent branch above runs.
        return START_STICKY;
    }

    /**
     * On create
     */
    @Override
    public void onCreate() {
        try {
            // Either fine or coarse permission is enough to register. With neither granted, the
            // service stops itself.
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
               ||ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                //noinspection MissingPermission
                initializeLocationManager();
                // Index 1 is the network listener and index 0 the GPS one, matching the array
                // order below. A device without the network provider still registers for GPS.
                if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, 0,
                            mLocationListeners[1]);
                // Both registrations share LOCATION_INTERVAL and a minimum distance of 0, so
                // updates depend on time only.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0,
                        mLocationListeners[0]);
            }else{
                stopSelf();
            }

        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            // Thrown when the GPS provider is missing, after the network listener is registered.
            Log.d(TAG, "gps provider does not exist, " + ex.getMessage());
        }
    }

    /**
     * On destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when permission was missing in onCreate, in which case no listener was registered.
        if (mLocationManager != null) {
            //noinspection MissingPermission
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // Permission is checked again before each removal, and losing both permissions
                    // ends the loop early.
                    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                       ||ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        mLocationManager.removeUpdates(mLocationListeners[i]);
                    }else
                        return;
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * Index 0 listens to GPS and index 1 to the network provider; onCreate and onDestroy rely on
     * this order. The array is built when the service object is constructed, before onCreate.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    /**
     * Init the instance of LocationManager
     */
    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class LocationListener implements android.location.LocationListener {
        /**
         * Holds a copy of the latest fix recorded within the allowed hours.
         */
        Location mLastLocation;

        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {

            // Checked on every fix because the static settings can change with a later
            // onStartCommand. stopSelf only requests the stop, so this fix is still processed
            // below.
            if(!serverPublish||!nearByPublish){
                stopSelf();
            }
            // Uses the device's default time zone.
            Calendar c = Calendar.getInstance();
            // Only hours 12 to 21 of the day (0-23) record fixes.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour > 11 && hour < 22) {
                mLastLocation.set(location);
                // Each record keeps its provider name, which checkMovement uses to separate GPS
                // records from network records.
                UserLocation userLocation = new UserLocation(location.getLatitude(), location.getLongitude(), location.getProvider());
                userLocations.add(userLocation);

                Log.e(TAG, "onLocationChanged: No of records-" + userLocations.size());
                // The new record runs the check, so its provider decides which fixes are compared.
                userLocation.checkMovement(userLocations);

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Does nothing when global_publish in NotificationPrefs is false (default true). Tapping the
     * notification opens MainActivity with the extra notification=nearby and clears any activities
     * above an existing instance.
     */
    private void fireNotification() {

        SharedPreferences preferences = getSharedPreferences("NotificationPrefs", MODE_PRIVATE);
        boolean globalPublish = preferences.getBoolean("global_publish", true);
        if (globalPublish) {

            Intent intent = new Intent();
            intent.putExtra("notification", "nearby");
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse and refresh the same
            // PendingIntent, and FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this)
                    .setContentTitle("Food Offers")
                    .setContentText("Great food deals near you ! Checkout NOW")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            // Devices before Lollipop get the launcher icon as the small icon; later ones get the
            // drawable notification icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            else
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 means a new nearby notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
            Utility.getInstance().sendTracker("Nearby Notification Received", this);
        }
    }
}
