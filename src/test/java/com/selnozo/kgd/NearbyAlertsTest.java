/*
 * Tests LocationService: when it stops itself, how it restores its settings after a restart or a
 * boot, and when it posts a nearby notification and logs it to the deals server. Fixes go in
 * through Robolectric's shadow LocationManager. The shadow clock is pushed ahead and the stored
 * fix times are moved back by reflection, so the service treats fixes as far apart.
 * startedAtThreePm changes the default time zone so that fixes fall in the service's active hours,
 * and the After hook puts back the zone captured when the test instance was built.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import dealsserver.DealsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 16 and 17: the nearby alerts of LocationService, and its restart after boot. */
public class NearbyAlertsTest extends AppTest {
    /**
     * Captured when each test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a start intent with both publish flags, the interval and a fixed token, which the
     * nearby log is later checked against.
     */
    static Intent settings(boolean serverPublish, boolean nearbyPublish, int interval) {
        return new Intent(RuntimeEnvironment.getApplication(), LocationService.class).putExtra("server_publish", serverPublish)
                .putExtra("nearby_publish", nearbyPublish).putExtra("nearby_interval", interval).putExtra("firebase_token", "token-1");
    }

    /**
     * onStartCommand is called directly after create, so the result reflects only what the service
     * did with this one intent.
     */
    static boolean stopsWhenStarted(Intent intent) {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, intent).create();
        controller.get().onStartCommand(intent, 0, 1);
        return shadowOf(controller.get()).isStoppedBySelf();
    }

    @Test
    public void stopsWhenAFlagIsOffAndARestartReadsTheSavedSettings() {
        // Permission is granted, so any stop comes from the flags and not from missing location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(stopsWhenStarted(settings(false, true, 20)));
        assertTrue(stopsWhenStarted(settings(true, false, 20)));
        // Order matters here: each started intent is saved, and a null intent replays the last
        // save. After settings(true, false, 20) this null start stops, and after settings(true,
        // true, 20) the next null start keeps running.
        assertTrue(stopsWhenStarted(null));
        assertFalse(stopsWhenStarted(settings(true, true, 20)));
        assertFalse(stopsWhenStarted(null));
    }

    @Test
    public void bootRestartsTheServiceWithTheSavedSettings() {
        Application application = RuntimeEnvironment.getApplication();
        // The boot intent carries no extras, so only these saved values can tell the receiver what
        // to pass on.
        application.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).edit().putInt("nearby_interval", 30).putBoolean("nearby_publish", false).commit();
        new BootReciever().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(30, service.getIntExtra("nearby_interval", 0));
        assertFalse(service.getBooleanExtra("nearby_publish", true));
    }

    /** Moves the service's recorded fixes eleven minutes back, as if that time had passed since. */
    static void elevenMinutesPass(LocationService service) {
        // The list and its "time" fields are reached by reflection, so renaming userLocations or
        // time breaks these tests only at run time. Each time drops by 11 × 60000 = 660000 ms.
        for (Object userLocation : (ArrayList<?>) ReflectionHelpers.getField(service, "userLocations")) {
            ReflectionHelpers.setField(userLocation, "time", (long) ReflectionHelpers.getField(userLocation, "time") - 11 * 60000);
        }
    }

    static void fix(LocationManager locationManager, double lattitude, double longitude) {
        fix(locationManager, LocationManager.GPS_PROVIDER, lattitude, longitude);
    }

    static void fix(LocationManager locationManager, String provider, double lattitude, double longitude) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(lattitude);
        location.setLongitude(longitude);
        // Fixes come no faster than the service's ten-minute update interval.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // Stamped from the clock just advanced, so the fix is fresh compared with the shadow
        // clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Drains the main looper so the location listener has handled the fix before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service with the given interval where fixes count: in the zone in which it is now 15:00. */
    static LocationService startedAtThreePm(int interval) {
        // Fixes count only from 12:00 to 21:59.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Worked example: at 10:00 UTC the offset is (15 − 10 + 24) % 24 = 5, giving GMT+5. At
        // 20:00 UTC the offset is 19, which is above 11, so the zone is GMT-5, and 20 − 5 = 15.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 11 ? "-" + (24 - offset) : "+" + offset)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // startCommand runs onStartCommand with both flags on, so the service is listening for
        // fixes when this returns.
        return Robolectric.buildService(LocationService.class, settings(true, true, interval)).create().startCommand(0, 1).get();
    }

    @Test
    public void notifiesAndLogsWithinThreeKilometresOnly() throws Exception {
        LocationService service = startedAtThreePm(10);
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        final NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        fix(locationManager, 19.0760, 72.8777);
        elevenMinutesPass(service);
        // The latitude moves by 0.009°, about 1 km at roughly 111 km per degree, which is inside
        // three kilometres.
        fix(locationManager, 19.0850, 72.8777);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        await(() -> DealsServer.received("nearby_notification_log.php").size() == 1);
        assertEquals("token-1", DealsServer.received("nearby_notification_log.php").get(0).get("firebase_token_id"));
        // The double 19.0850 reaches the server as "19.085".
        assertEquals("19.085", DealsServer.received("nearby_notification_log.php").get(0).get("lattitude"));

        fix(locationManager, 19.0850, 72.8777);
        elevenMinutesPass(service);
        // 19.2000 − 19.0850 = 0.115°, about 12.8 km, which is beyond three kilometres, so this
        // pair must add no notification or log.
        fix(locationManager, 19.2000, 72.8777);
        await(() -> DealsServer.received("json").size() == 2);
        // After the second json request, the sleep and the looper drain let any late notification
        // or log from the far pair arrive before the counts are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, DealsServer.received("nearby_notification_log.php").size());
    }

    @Test
    public void countsTheIntervalInEachProvidersOwnFixes() throws Exception {
        // The interval is twenty here, against the ten minutes between fixes from each provider.
        LocationService service = startedAtThreePm(20);
        LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network each give a fix every ten minutes, so twenty minutes hold three of each.
        for (int i = 0; i < 2; i++) {
            fix(locationManager, LocationManager.GPS_PROVIDER, 19.0760, 72.8777);
            fix(locationManager, LocationManager.NETWORK_PROVIDER, 19.0760, 72.8777);
            elevenMinutesPass(service);
        }
        // After two rounds each provider has two fixes. This third network fix gives the network
        // provider its own run across the interval, and the log follows even though GPS got no
        // third fix.
        fix(locationManager, LocationManager.NETWORK_PROVIDER, 19.0760, 72.8777);
        await(() -> DealsServer.received("nearby_notification_log.php").size() == 1);
    }
}
