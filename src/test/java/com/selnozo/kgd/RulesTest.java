/*
 * Checks logic that needs no screen: Cart's price, promo and wallet share, DistanceUtility's
 * distances and city sort, and how NotifyNearbyTimeSetting stores the interval and server flag and
 * then starts LocationService.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the cart's sums, distances and the nearby settings. */
public class RulesTest extends AppTest {

    @Test
    public void cartSumsSubDealsPromoAndTheWalletShare() throws Exception {
        ArrayList<SubDeal> subDeals = new ArrayList<>(Arrays.asList(new SubDeal(1, "Fish Fry", "120"), new SubDeal(2, "Broken", "12a")));
        subDeals.get(0).setQuantity(2);
        subDeals.get(1).setQuantity(3);
        Cart cart = Cart.createInstance("101", "Coastal Thali", 300, "Colaba", "A thali", subDeals);
        cart.setQuantity(2);
        // 300 × 2 + 120 × 2 = 840. The "12a" price cannot be parsed and adds nothing, where 12 × 3
        // would have added 36.
        assertEquals(840, cart.getPrice());
        // No user is signed in yet, so the wallet pays nothing.
        assertEquals(0, cart.getPaidByWallet(), 0);
        cart.setPromoCode(new PromoCode(1, "FOOD10", 10));
        // 10% of 840.
        assertEquals(84, cart.getPromoAmount(), 0);

        User user = signIn();
        String[] balances = {"1000", "100", "-1", "0", "", "lots"};
        // The wallet pays the lesser of its balance and 840 − 84 = 756. Negative, zero, empty and
        // non-numeric balances pay 0.
        float[] walletShares = {756, 100, 0, 0, 0, 0};
        for (int i = 0; i < balances.length; i++) {
            user.setWalletBalance(balances[i]);
            // The balance string is the assert message, so a failing case names itself.
            assertEquals(balances[i], walletShares[i], cart.getPaidByWallet(), 0);
            assertEquals(balances[i], 756 - walletShares[i], cart.getGrandTotal(), 0);
        }
    }

    @Test
    public void distancesAndTheCitySort() {
        assertEquals(120.15, DistanceUtility.calculateDistance(19.0760, 72.8777, 18.5204, 73.8567), 0.01);
        // A zero latitude or longitude on either point gives 100000 instead of a distance.
        assertEquals(100000, DistanceUtility.calculateDistance(0, 72.8777, 18.5204, 73.8567), 0);
        assertEquals(100000, DistanceUtility.calculateDistance(19.0760, 72.8777, 18.5204, 0), 0);

        ArrayList<City> cities = new ArrayList<>(Arrays.asList(new City(1, "Far", 0, 0, 300), new City(2, "Tie A", 0, 0, 100),
                new City(3, "Near", 0, 0, 50), new City(4, "Tie B", 0, 0, 100)));
        // Cities sort ascending by their last constructor value, and ties keep their input order.
        // The input list is left as it was.
        ArrayList<City> sorted = DistanceUtility.sortCityDistance(cities);
        String names = "";
        for (City city : sorted) {
            names += city.getCityName() + ";";
        }
        assertEquals("Near;Tie A;Tie B;Far;", names);
        assertEquals("Far", cities.get(0).getCityName());
    }

    @Test
    public void nearbySettingsRoundTheIntervalAndFollowTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        // Each case is given interval, server flag, stored interval and expected publish. 37 is
        // stored as 30 and 5 as 0. Publishing needs exactly "on" and a nonzero stored interval, so
        // "On" does not publish.
        Object[][] cases = {{37, "on", 30, true}, {5, "on", 0, false}, {0, "on", 0, false}, {20, "off", 20, false}, {20, "On", 20, false}};
        for (Object[] c : cases) {
            NotifyNearbyTimeSetting.createInstance((Integer) c[0], (String) c[1], context);
            assertEquals(c[2], preferences.getInt("nearby_interval", -1));
            // The default is the opposite of the expected value, so a missing key fails the
            // assert.
            assertEquals(c[3], preferences.getBoolean("server_publish", !(Boolean) c[3]));
            assertEquals(c[3], NotifyNearbyTimeSetting.isPublishedFromServer());
        }
        // The service start is delayed, and ten seconds lets it run. The intent read carries 20
        // and false, the values of the last two cases.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(20, service.getIntExtra("nearby_interval", 0));
        assertFalse(service.getBooleanExtra("server_publish", true));
    }
}
