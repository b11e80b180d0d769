/*
 * Tests DisplayActivity as startApp reaches it from MainActivity, with location allowed but no
 * fix. The tests check the city title, drawer, home fragment and deals, and the signed-in header.
 * They also cover a geocoded title, push extras, the promotion dialog across a recreate, the share
 * and rate entries and the two-press exit. dealCount returns 0 until the list and its adapter
 * exist, so await can poll it. OneLineGeocoder stands in for Geocoder in one test.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dealsserver.DealsServer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the main screen. */
public class DisplayTest extends AppTest {

    static int dealCount(DisplayActivity display) {
        ListView list = (ListView) display.findViewById(R.id.nearbyDealsList);
        // Returning 0 rather than throwing lets await poll before the list is built.
        return list == null || list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void showsTheCityTheDrawerAndTheNearbyDeals() throws Exception {
        final DisplayActivity display = startApp();
        // With no fix the title falls back to Mumbai, and the drawer holds nine entries.
        assertEquals("Mumbai", display.getTitle().toString());
        ListView drawer = (ListView) display.findViewById(R.id.drawerList);
        assertEquals(9, drawer.getAdapter().getCount());
        assertTrue(display.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HomeFragment);
        await(() -> dealCount(display) == 9);
        // Each Firebase token post is recorded with the city id and a non-null token.
        Map<String, String> token = DealsServer.received("firebase_instance_id.php").get(0);
        assertEquals("1", token.get("city_id"));
        assertNotNull(token.get("token_id"));
        // The user header stays hidden while no one is signed in.
        assertEquals(View.GONE, display.findViewById(R.id.userInfo).getVisibility());
    }

    @Test
    public void signedInHeaderShowsTheUserAndTheWallet() throws Exception {
        signIn();
        final DisplayActivity display = startApp();
        assertEquals(View.VISIBLE, display.findViewById(R.id.userInfo).getVisibility());
        assertEquals("Asha Rao", ((TextView) display.findViewById(R.id.userName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) display.findViewById(R.id.userEmail)).getText().toString());
        // The wallet line waits on the balance request; the stub server gives Asha 600.
        await(() -> ((TextView) display.findViewById(R.id.userWallet)).getText().toString().equals("Wallet: \u20B9 600"));
        await(() -> ((ImageView) display.findViewById(R.id.profilePic)).getDrawable() != null);
        // The second recorded token post carries Asha's social id.
        assertEquals("fb1001", DealsServer.received("firebase_instance_id.php").get(1).get("social_id"));
    }

    /** A geocoder whose address has a single line, as most have. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lattitude, double longitude, int maxResults) {
            // Robolectric calls this in place of Geocoder.getFromLocation. It returns one address
            // with one line, whatever the coordinates.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Koregaon Park, Pune");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void titlesAFixWithItsAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastFix(18.53, 73.85);
        DisplayActivity display = follow(launch(MainActivity.class, null));
        // The title is the address line with a leading space.
        assertEquals(" Koregaon Park, Pune", display.getTitle().toString());
    }

    @Test
    public void pushExtrasOpenTheDeal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A cnt_id extra given to MainActivity reaches DisplayActivity, which starts
        // DealDetailActivity with it.
        DisplayActivity display = follow(launch(MainActivity.class, new Intent().putExtra("cnt_id", "105")));
        Intent deal = started(display);
        assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals("105", deal.getStringExtra("cnt_id"));
    }

    @Test
    public void promotionShowsOnceAndSurvivesARecreate() throws Exception {
        startApp();
        // The promotion shows after a delay, so the looper is advanced by a second.
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog promotion = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(promotion.isShowing());
        WebView page = (WebView) promotion.findViewById(R.id.webView);
        assertEquals("https://deals-server.example/app/promotion.html", shadowOf(page).getLastLoadedUrl());
        promotion.findViewById(R.id.close).performClick();
        assertFalse(promotion.isShowing());

        // Saving the state and clearing Utility's singleton leaves the restored activity to
        // rebuild the city from the bundle, as a fresh process would have to.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        ReflectionHelpers.setStaticField(Utility.class, "utility", null);
        DisplayActivity restored = Robolectric.buildActivity(DisplayActivity.class).setup(saved).get();
        assertEquals("Mumbai", restored.getTitle().toString());
        assertEquals("Mumbai", Utility.getInstance().getCurrentCity().getCityName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No new dialog appears after the restore, so the promotion shows only once.
        assertSame(promotion, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void sharesRatesAndGoesBack() throws Exception {
        DisplayActivity display = startApp();
        ListView drawer = (ListView) display.findViewById(R.id.drawerList);
        // Drawer position 1 shares, 2 rates in the market and 3 opens feedback.
        drawer.performItemClick(null, 1, 1);
        Intent share = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.selnozo.kgd"));
        drawer.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.selnozo.kgd", shadowOf(display).getNextStartedActivity().getDataString());
        Toolbar toolbar = (Toolbar) display.findViewById(android.support.v7.appcompat.R.id.action_bar);
        display.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        assertEquals(Intent.ACTION_SEND, shadowOf(display).getNextStartedActivity().getAction());

        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("feedback", display.getTitle().toString());
        // Sharing from feedback leaves feedback showing, so back still returns home.
        drawer.performItemClick(null, 1, 1);
        // Back from feedback returns home. From home, the first back only toasts and the second
        // finishes.
        display.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(display.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HomeFragment);
        display.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        assertFalse(display.isFinishing());
        display.onBackPressed();
        assertTrue(display.isFinishing());
    }
}
