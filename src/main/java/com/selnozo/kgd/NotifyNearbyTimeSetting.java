/*
 * Holds nearby-notification settings in static fields shared across the app, and createInstance is
 * the only code here that sets the interval and server flag. createInstance normalises the
 * interval, saves both values to the "NotificationPrefs" preferences, and ten seconds later starts
 * LocationService with them, the stored nearby flag and the stored token. NotificationFragment
 * reads the same statics through the getters when it builds its own service intents.
 */
package com.selnozo.kgd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

public class NotifyNearbyTimeSetting extends Application {

    private static int timeInterval;
    private static boolean publishedFromServer;
    /**
     * Both user flags start true and change only through their setters.
     */
    private static boolean publishedByUser = true;
    private static boolean publishedByUserGlobally = true;

    public static void createInstance(int timeInterval, String publishedFromServer, final Context context) {

        // Round the interval down to a multiple of 10
        NotifyNearbyTimeSetting.timeInterval = timeInterval - (timeInterval % 10);
        // Only the exact, case-sensitive string "on" sets the flag; a null argument throws
        // NullPointerException here.
        NotifyNearbyTimeSetting.publishedFromServer = publishedFromServer.equals("on");
        // This tests the rounded value, so 5 is stored as 0 and turns the server flag off too; 37
        // becomes 30, and -37 becomes -30.
        if (NotifyNearbyTimeSetting.timeInterval == 0) {
            NotifyNearbyTimeSetting.publishedFromServer = false;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("nearby_interval", NotifyNearbyTimeSetting.timeInterval);
        editor.putBoolean("server_publish", NotifyNearbyTimeSetting.publishedFromServer);
        editor.commit();

        // new Handler() binds to the calling thread's Looper, so createInstance must be called on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the statics and nearby_publish when it runs, not when it is
                // posted. A second createInstance within the 10000 ms delay therefore also changes
                // what the first pending start sends.
                Intent nearbyNotifyIntent = new Intent(context, LocationService.class);
                nearbyNotifyIntent.putExtra("nearby_interval", NotifyNearbyTimeSetting.timeInterval);
                nearbyNotifyIntent.putExtra("server_publish", NotifyNearbyTimeSetting.publishedFromServer);
                nearbyNotifyIntent.putExtra("nearby_publish", sharedPreferences.getBoolean("nearby_publish", true));
                nearbyNotifyIntent.putExtra("firebase_token", sharedPreferences.getString("firebase_token", null));
                context.startService(nearbyNotifyIntent);

            }
        }, 10000);
    }

    private NotifyNearbyTimeSetting(int timeInterval, String publishedFromServer) {
    }

    public static int getTimeInterval() {
        return timeInterval;
    }

    public static boolean isPublishedFromServer() {
        return publishedFromServer;
    }

    public static boolean isPublishedByUser() {
        return publishedByUser;
    }

    public static void setPublishedByUser(boolean publishedByUser) {
        NotifyNearbyTimeSetting.publishedByUser = publishedByUser;
    }

    public static boolean isPublishedByUserGlobally() {
        return publishedByUserGlobally;
    }

    public static void setPublishedByUserGlobally(boolean publishedByUserGlobally) {
        NotifyNearbyTimeSetting.publishedByUserGlobally = publishedByUserGlobally;
    }
}
