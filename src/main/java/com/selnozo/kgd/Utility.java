package com.selnozo.kgd;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * One shared instance holding the current city and the user's location, with small helpers for
 * logging, screen sizes and screen tracking.
 */
public class Utility {
    private static Utility utility;
    public final String BASE_URL = "https://deals-server.example/";
    private City currentCity;
    private Location userLocation;

    private Utility() {}

    public static Utility getInstance() {
        if (utility == null) {
            utility = new Utility();
        }
        return utility;
    }

    public static void log(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public City getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(City currentCity) {
        this.currentCity = currentCity;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    public int getpx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The density folder name, such as "xhdpi", that ad images are kept under.
     */
    public String getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /**
     * Records a screen view; no analytics service is part of the app, so it goes to the log.
     */
    public void sendTracker(String screenName, Context context) {
        log("tracker", screenName);
    }
}
