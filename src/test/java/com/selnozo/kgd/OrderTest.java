/*
 * Tests OrderDetail from generating the order through paying it. order() signs in, builds a cart
 * with one sub-deal and waits until the server's order id is shown. Each test then presses proceed
 * under a different wallet, contact or ownership state, editing DealsServer's records between
 * clicks to produce each reply the screen must handle.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import dealsserver.DealsServer;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

/** Job 9: generating the order and going on to pay it. */
public class OrderTest extends AppTest {

    static OrderDetail order(String dealId, int price) throws Exception {
        signIn();
        ArrayList<SubDeal> subDeals = new ArrayList<>();
        // Sub-deal id 2 at "40" with quantity 2 adds 80, so a deal priced 300 totals 380.
        subDeals.add(new SubDeal(2, "Sol Kadhi", "40"));
        subDeals.get(0).setQuantity(2);
        Cart.createInstance(dealId, "A Deal", price, "Colaba", "A deal", subDeals);
        final OrderDetail order = launch(OrderDetail.class, null);
        // Order generation answers asynchronously, and the id field fills only once the reply
        // arrives.
        await(() -> CartTest.text(order, R.id.order_id).length() > 0);
        return order;
    }

    /** What PaymentDoneActivity shows for the answer OrderDetail hands it. */
    static String shownPayment(OrderDetail order) throws Exception {
        PaymentDoneActivity done = follow(order);
        return CartTest.text(done, R.id.statusMessage);
    }

    @Test
    public void walletPaysAnOrderItCovers() throws Exception {
        OrderDetail order = order("101", 300);
        assertEquals("5001", CartTest.text(order, R.id.order_id));
        assertEquals("asha@example.com", CartTest.text(order, R.id.email_id));
        assertEquals("9876543210", CartTest.text(order, R.id.mobile_number));
        Map<String, String> generated = DealsServer.received("ordergenerate.php").get(0);
        // 300 + 2 × 40 = 380.
        assertEquals("380", generated.get("total_amount"));
        // Sub-deals are sent as id-quantity: here id 2 and quantity 2.
        assertEquals("2-2", generated.get("sub_deals"));

        click(order, R.id.proceed_cart);
        Intent paid = started(order);
        assertEquals("Paid", paid.getStringExtra("RESPMSG"));
        assertEquals("380.0", paid.getStringExtra("TXNAMOUNT"));
        // 220 is what is left on the server after the 380 charge.
        assertEquals("220", DealsServer.user("fb1001").getString("wallet_balance"));
        // The local balance is raised again so the app tries the wallet a second time, and the
        // server refuses to pay the same order twice.
        User.getUser().setWalletBalance("600");
        click(order, R.id.proceed_cart);
        assertEquals("Order Already Paid", started(order).getStringExtra("RESPMSG"));
    }

    @Test
    public void walletRefusalsAsThePaymentScreenShowsThem() throws Exception {
        OrderDetail order = order("101", 300);
        // Only the server's balance is lowered, so the app still thinks the wallet covers 380 and
        // the refusal comes from the server.
        DealsServer.user("fb1001").put("wallet_balance", "100");
        click(order, R.id.proceed_cart);
        assertEquals("Your Payment Has Been Cancelled Due To Insufficient Wallet Balance.", shownPayment(order));
        // reset drops order 5001 from the server while the screen still holds its id.
        DealsServer.reset();
        User.getUser().setWalletBalance("600");
        click(order, R.id.proceed_cart);
        assertEquals("Your Payment Has Been Cancelled Due To Order Does Not Exists.", shownPayment(order));
    }

    @Test
    public void checksTheContactDetailsAndSavesChangedOnes() throws Exception {
        OrderDetail order = order("101", 300);
        // With an empty wallet, proceed leads to the payment chooser instead of paying.
        User.getUser().setWalletBalance("0");
        EditText email = (EditText) order.findViewById(R.id.email_id), mobile = (EditText) order.findViewById(R.id.mobile_number);
        // Both fields are invalid, but the email is checked first, so only its toast appears.
        email.setText("asha.example.com");
        mobile.setText("12345");
        click(order, R.id.proceed_cart);
        assertEquals("Please Enter Valid Email Id.", toast());
        email.setText("asha@mail.example");
        click(order, R.id.proceed_cart);
        assertEquals("Please Enter Valid Mobile Number.", toast());
        mobile.setText("9123456780");
        click(order, R.id.proceed_cart);
        Intent choose = started(order);
        assertEquals(ChoosePaymentMethodActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("5001", choose.getStringExtra("orderId"));
        assertEquals("9123456780", choose.getStringExtra("phone"));
        // The changed email is saved on the server as part of proceeding.
        assertEquals("asha@mail.example", DealsServer.user("fb1001").getString("email_id"));
    }

    @Test
    public void aFreeDealIsConfirmedWithoutPayment() throws Exception {
        OrderDetail order = order("108", 0);
        // A price of 0 makes the order go through the free-order request.
        assertEquals(1, DealsServer.received("freeordergenerate.php").size());
        // Giving the order to another user makes the confirmation fail with error 3545.
        DealsServer.order("5001").put("user_id", "fb2002");
        click(order, R.id.proceed_cart);
        await(() -> "Error Code:3545, Invalid Response From Server".equals(toast()));
        DealsServer.order("5001").put("user_id", "fb1001");
        click(order, R.id.proceed_cart);
        Intent done = started(order);
        assertEquals("Free Deal", done.getStringExtra("Deal Type"));
        assertTrue(DealsServer.order("5001").getBoolean("done"));
    }
}
