/*
 * Starts the app in a fixed order. onCreate reads a last known position when location permission
 * is granted, then checks connectivity, and networkCallBack then fetches city_list.php.
 * processString builds City objects with their distance from that position, makes the nearest one
 * Utility's current city, sets the user location and passes this intent's extras on to
 * DisplayActivity. lastLocation is the only state these steps share; it is set in onCreate before
 * the chain of callbacks begins.
 */
package com.selnozo.kgd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher. Takes the last known position (none without a permission or a fix), loads the cities
 * and the nearby-notification settings, makes the nearest city the current one and opens
 * DisplayActivity with this intent's extras. On failure it shows a message and stays.
 */
public class MainActivity extends AppCompatActivity implements NetworkCallBack, WebCallBackString {

    private Activity activity = this;
    /**
     * The platform's Location, set in onCreate and read when the cities are parsed; it stays null
     * without a permission or a fix.
     */
    private android.location.Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        ((TextView) findViewById(R.id.message_Text)).setText("Finding Deals Near You...");
        Utility.getInstance().sendTracker("Main", activity);

        // Without the permission it is asked for, and the start goes on without a fix meanwhile.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first, and the network provider only when GPS has no stored fix;
            // neither call waits for a new fix.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } else {
            // Request code 1 asks for fine and coarse location together.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // Runs whether or not a position was found, so the cities load in both cases.
        new InternetConnectivity(this, 1122).execute();
    }

    @Override
    public void networkCallBack(boolean connectivityStatus, int callBackRequestCode) {
        if (connectivityStatus) {
            // The city list takes no parameters; its answer reaches processString with request
            // code 1123.
            new DownloadWebUrlText(Utility.getInstance().BASE_URL + "kgdapp/" + "city_list.php", this, 1123).execute();
        } else {
            Toast.makeText(activity, "Connectivity Problem. Check your internet settings.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage) {
        // Every failure in this block ends in the same toast and leaves the loading screen
        // showing: a null body, a missing required field, or an empty city list that makes get(0)
        // throw.
        try {
            JSONObject rootObj = new JSONObject(result);
            JSONArray cityArray = rootObj.getJSONArray("city");
            // Without a fix every distance is 100000, so the sort keeps the server's order.
            double lattitude = lastLocation == null ? 0 : lastLocation.getLatitude();
            double longitude = lastLocation == null ? 0 : lastLocation.getLongitude();
            ArrayList<City> cities = new ArrayList<>();
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject cityJSON = cityArray.getJSONObject(i);
                // Coordinates, id and name are read with getX calls, which throw when a field is
                // absent. The promotion and contact settings below use optString, so a missing one
                // reads as "" and switches its flag off.
                double cityLattitude = cityJSON.getDouble("lattitude"), cityLongitude = cityJSON.getDouble("longitude");
                City city = new City(cityJSON.getInt("city_id"), cityJSON.getString("city_name"), cityLattitude, cityLongitude,
                        DistanceUtility.calculateDistance(lattitude, longitude, cityLattitude, cityLongitude));
                city.setPromotionAlertActive(cityJSON.optString("promotion_alert").equals("on"));
                city.setPromotionAlertUrl(cityJSON.optString("promotion_url"));
                city.setContactFetchActive(cityJSON.optString("contact_fetch").equals("on"));
                cities.add(city);
            }
            // Index 0 of the sorted list is taken as the nearest city.
            City nearestCity = DistanceUtility.sortCityDistance(cities).get(0);
            Utility.getInstance().setCurrentCity(nearestCity);
            // Without a fix the user's position falls back to the chosen city's own location, so
            // later requests that send latitude and longitude still have values.
            Utility.getInstance().setUserLocation(lastLocation == null ? nearestCity.getCityLocation() : new Location(lattitude, longitude));
            // Both settings are required: a missing "nearby_interval" or "nearby_notification"
            // throws before DisplayActivity opens.
            NotifyNearbyTimeSetting.createInstance(rootObj.getInt("nearby_interval"), rootObj.getString("nearby_notification"), activity);

            Intent intent = new Intent(activity, DisplayActivity.class);
            // Copies the launch intent's extras, so whatever the app was started with reaches
            // DisplayActivity unchanged.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finishing removes the loading screen from the back stack.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error Code:1101 Invalid Response From Server.", Toast.LENGTH_LONG).show();
        }
    }
}
