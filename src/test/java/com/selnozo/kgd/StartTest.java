/*
 * Tests MainActivity as the launcher. It asks for location permission and picks a city from
 * DealsServer's list: the one nearest the last fix when permitted, otherwise the first. It then
 * saves the nearby settings, forwards to DisplayActivity and finishes. A city reply with no cities
 * shows an error and keeps the screen open.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import dealsserver.DealsServer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher. */
public class StartTest extends AppTest {

    @Test
    public void withoutFixTakesTheFirstCityAndStartsTheNearbyService() throws Exception {
        // Permission is not granted here, so no fix is available.
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("notification", "nearby"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Intent display = started(main);
        assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
        // The "notification" extra is passed on to DisplayActivity.
        assertEquals("nearby", display.getStringExtra("notification"));
        assertTrue(main.isFinishing());

        City city = Utility.getInstance().getCurrentCity();
        assertEquals("Mumbai", city.getCityName());
        assertTrue(city.isPromotionAlertActive());
        // Without a fix, the user's location is set to the city's coordinates.
        assertEquals(city.getLattitude(), Utility.getInstance().getUserLocation().getLattitude(), 0);
        SharedPreferences preferences = main.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        // These nearby settings are saved while the launcher starts.
        assertEquals(20, preferences.getInt("nearby_interval", 0));
        assertTrue(preferences.getBoolean("server_publish", false));

        // The service start is delayed, and ten seconds lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(20, service.getIntExtra("nearby_interval", 0));
    }

    @Test
    public void withFixTakesTheNearestCity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fix at 18.53, 73.85 lies closest to the city that comes out as Pune.
        lastFix(18.53, 73.85);

        started(launch(MainActivity.class, null));
        assertEquals("Pune", Utility.getInstance().getCurrentCity().getCityName());
        assertEquals(18.53, Utility.getInstance().getUserLocation().getLattitude(), 0);
    }

    @Test
    public void aBadAnswerShowsAMessageAndStays() throws Exception {
        // An empty cities array counts as an invalid reply.
        DealsServer.seed().put("cities", new JSONArray());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class, null);
        await(() -> toast() != null);
        assertEquals("Error Code:1101 Invalid Response From Server.", toast());
        // Nothing is started and the launcher stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
