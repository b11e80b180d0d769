/*
 * Drives DisplayActivity's drawer. Positions 5 to 7 open the policy pages in a WebView, and
 * position 8 opens the notification settings. There, two switches save to NotificationPrefs,
 * report to DealsServer and start LocationService with the nearby flag. nextService() hands out
 * queued service starts one at a time, so the tests drain the queue before toggling anything.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import dealsserver.DealsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 14 and 15: the policy pages and the notification settings. */
public class SettingsAndPagesTest extends AppTest {

    @Test
    public void policyPagesLoadFromTheServer() throws Exception {
        DisplayActivity display = startApp();
        ListView drawer = (ListView) display.findViewById(R.id.drawerList);
        String[] pages = {"privacy_policy.html", "terms.html", "cancellation_policy.html"};
        for (int i = 0; i < pages.length; i++) {
            // Positions 5, 6 and 7 open the privacy, terms and cancellation pages, in that order.
            drawer.performItemClick(null, 5 + i, 5 + i);
            // The page fragment appears asynchronously, so the test waits for its WebView.
            await(() -> display.findViewById(R.id.webView) != null);
            assertEquals("https://deals-server.example/app/" + pages[i], shadowOf((WebView) display.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    /**
     * Each call removes one queued intent, and null means the queue is empty.
     */
    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void switchesAreSavedOnTheServerAndStartTheNearbyService() throws Exception {
        DisplayActivity display = startApp();
        ((ListView) display.findViewById(R.id.drawerList)).performItemClick(null, 8, 8);
        await(() -> display.findViewById(R.id.global_notification_switch) != null);
        Switch global = (Switch) display.findViewById(R.id.global_notification_switch), nearby = (Switch) display.findViewById(R.id.nearby_notification_switch);
        SharedPreferences preferences = display.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        assertTrue(global.isChecked() && nearby.isChecked());
        // Drains the starts made while the screen opened, so the next read belongs to the toggle.
        while (nextService() != null) { }

        nearby.setChecked(false);
        assertFalse(nextService().getBooleanExtra("nearby_publish", true));
        nearby.setChecked(true);
        assertTrue(nextService().getBooleanExtra("nearby_publish", false));
        assertTrue(preferences.getBoolean("nearby_publish", false));

        global.setChecked(false);
        await(() -> !preferences.getBoolean("global_publish", true));
        // The first notification_on_off request carries published "1".
        assertEquals("1", DealsServer.received("notification_on_off.php").get(0).get("published"));
        // Turning global off also unchecks nearby.
        assertFalse(nearby.isChecked());
        nearby.setChecked(true);
        // Nearby cannot be switched on while global is off.
        assertEquals("All Notification should be on", toast());
        assertFalse(nearby.isChecked());

        // With the server down, the save fails: the switch returns to off and the saved flag stays
        // false. The finally block restarts the server so later tests can reach it.
        DealsServer.stop();
        try {
            global.setChecked(true);
            await(() -> !global.isChecked());
            assertFalse(preferences.getBoolean("global_publish", true));
        } finally {
            DealsServer.start();
        }
    }

    @Test
    public void globalOffStopsNearbyEvenAfterTheScreenIsLeft() throws Exception {
        DisplayActivity display = startApp();
        ListView drawer = (ListView) display.findViewById(R.id.drawerList);
        drawer.performItemClick(null, 8, 8);
        await(() -> display.findViewById(R.id.global_notification_switch) != null);
        Switch global = (Switch) display.findViewById(R.id.global_notification_switch);
        while (nextService() != null) { }

        global.setChecked(false);
        // Leaves the settings screen right after turning global off.
        drawer.performItemClick(null, 0, 0);
        display.getSupportFragmentManager().executePendingTransactions();
        // A one-element array lets the lambda keep the intent it found, because locals used in a
        // lambda must be effectively final.
        final Intent[] service = new Intent[1];
        await(() -> (service[0] = nextService()) != null);
        assertFalse(service[0].getBooleanExtra("nearby_publish", true));
    }
}
