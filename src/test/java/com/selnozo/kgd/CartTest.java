/*
 * Tests the cart screen against the stub deals server. openCart signs Asha in and then calls
 * launchCart. launchCart opens CartActivity with a 300 deal and one 120 sub-deal, then waits until
 * a total is shown. The tests cover the wallet discount, quantity limits, promo codes and the move
 * to the order screen.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import dealsserver.DealsServer;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 8: the cart, its quantity, promo code and totals. */
public class CartTest extends AppTest {

    static CartActivity openCart() throws Exception {
        signIn();
        return launchCart();
    }

    static CartActivity launchCart() throws Exception {
        ArrayList<SubDeal> subDeals = new ArrayList<>();
        // With quantity 1, one Extra Fish Fry at 120 on top of the 300 deal gives the 420 price
        // that the tests expect.
        subDeals.add(new SubDeal(1, "Extra Fish Fry", "120"));
        subDeals.get(0).setQuantity(1);
        final CartActivity cart = launch(CartActivity.class, new Intent().putExtra("deal_id", "101").putExtra("deal_name", "Coastal Thali")
                .putExtra("deal_price", 300).putExtra("deal_address", "Colaba").putExtra("deal_description", "A thali").putExtra("sub_deals", subDeals));
        // The total is filled in only after the background work answers, so every assertion waits
        // for it to be non-empty.
        await(() -> text(cart, R.id.amount_total).length() > 0);
        return cart;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fetchesTheWalletShowsTheTotalsAndGoesToTheOrder() throws Exception {
        DealsServer.user("fb1001").put("wallet_balance", "100");
        CartActivity cart = openCart();
        assertEquals("fb1001", DealsServer.received("wallet_balance.php").get(0).get("social_id"));
        // Here 420 less the 100 wallet gives 320.0. Quantity then multiplies only the deal: 2 ×
        // 300 + 120 − 100 = 620.0.
        assertEquals("420", text(cart, R.id.price));
        assertEquals("100.0", text(cart, R.id.wallet_value));
        assertEquals("320.0", text(cart, R.id.amount_total));
        click(cart, R.id.increase_quantity);
        assertEquals("2", text(cart, R.id.quantity));
        assertEquals("620.0", text(cart, R.id.amount_total));

        click(cart, R.id.pay_now_cart);
        assertEquals(OrderDetail.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("af_add_to_cart"));
    }

    @Test
    public void opensWithTheKnownBalanceWhenTheWalletRequestFails() throws Exception {
        signIn();
        DealsServer.stop();
        try {
            // With the server stopped, the cart falls back to the balance that signIn fetched. The
            // wallet value then reads 420.0, the whole order price.
            CartActivity cart = launchCart();
            assertEquals("420.0", text(cart, R.id.wallet_value));
        } finally {
            // Restarts the server whether or not the assertion passes.
            DealsServer.start();
        }
    }

    @Test
    public void quantityBoundsAndPromoCodeRules() throws Exception {
        final CartActivity cart = openCart();
        // Decreasing at 1 leaves 1, and 21 increases stop at 20, so quantity stays within 1 to 20.
        click(cart, R.id.decrease_quantity);
        assertEquals("1", text(cart, R.id.quantity));
        for (int i = 0; i < 21; i++) {
            click(cart, R.id.increase_quantity);
        }
        assertEquals("20", text(cart, R.id.quantity));

        click(cart, R.id.apply_promo_code);
        assertEquals("Please Enter Promo Code.", toast());
        EditText promo = (EditText) cart.findViewById(R.id.promo_code);
        promo.setText("BOGUS");
        click(cart, R.id.apply_promo_code);
        await(() -> "Invalid Promo Code.".equals(toast()));
        // While a code is rejected, Pay Now shows its own toast and starts no activity.
        click(cart, R.id.pay_now_cart);
        assertEquals("Invalid Promo Code", toast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        promo.setText("food10");
        click(cart, R.id.apply_promo_code);
        await(() -> "Promo Applied.".equals(toast()));
        // At quantity 20 the order is 20 × 300 + 120 = 6120, and food10 takes a tenth of it,
        // 612.0.
        assertEquals("612.0", text(cart, R.id.promo_value));
        // Once a code is applied, both its field and the apply button are disabled, so it cannot
        // be changed.
        assertFalse(promo.isEnabled());
        assertFalse(cart.findViewById(R.id.apply_promo_code).isEnabled());
        click(cart, R.id.pay_now_cart);
        assertNotNull(shadowOf(cart).getNextStartedActivity());
    }
}
