/*
 * Tests ChoosePaymentMethodActivity and PaymentDoneActivity. cart() signs in with an empty wallet
 * and a 300 cart without sub-deals, so every gateway charges 300.0. For each gateway, the stub
 * activity is launched from the intent the chooser started, and the PaymentDoneActivity intent
 * that the stub starts is inspected. The static setPaying switches change every stub's answer to
 * "Paid" for the rest of the test.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ebs.EBSGateway;
import com.payUMoney.sdk.Session;
import com.paytm.pgsdk.PaytmPGService;

import dealsserver.DealsServer;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jobs 10 and 11: the payment gateways and the payment done screen. */
public class PaymentTest extends AppTest {

    static void cart() throws Exception {
        signIn();
        User.getUser().setWalletBalance("0");
        // No sub-deals, so the amount is the deal price alone.
        Cart.createInstance("101", "Coastal Thali", 300, "Colaba", "A thali", new ArrayList<SubDeal>());
    }

    @Test
    public void eachGatewayAnswersUnpaidUnlessATestPays() throws Exception {
        cart();
        ChoosePaymentMethodActivity chooser = launch(ChoosePaymentMethodActivity.class,
                new Intent().putExtra("orderId", "5001").putExtra("email", "asha@example.com").putExtra("phone", "9876543210"));
        int[] gateways = {R.id.paytm, R.id.payumoney, R.id.ebs_card, R.id.ebs_net};
        // Expected unpaid replies, in the same order as the gateways: PayUMoney answers
        // "Cancelled", the others "Declined".
        String[] unpaid = {"Declined", "Cancelled", "Declined", "Declined"};
        Intent gateway = null;
        // Pass 0 runs with the stubs unpaid; pass 1 runs after setPaying(true).
        for (int paying = 0; paying < 2; paying++) {
            for (int i = 0; i < gateways.length; i++) {
                click(chooser, gateways[i]);
                gateway = started(chooser);
                Intent done = started(launch(gateway));
                assertEquals(PaymentDoneActivity.class.getName(), done.getComponent().getClassName());
                assertEquals(paying == 0 ? unpaid[i] : "Paid", done.getStringExtra("RESPMSG"));
                assertEquals("5001", done.getStringExtra("ORDERID"));
                assertEquals("300.0", done.getStringExtra("TXNAMOUNT"));
                assertEquals("Paid Deal", done.getStringExtra("Deal Type"));
            }
            PaytmPGService.setPaying(true);
            Session.setPaying(true);
            EBSGateway.setPaying(true);
        }
        // gateway holds the last intent started, the EBS net one, and a cancelled result from it
        // closes the chooser.
        shadowOf(chooser).receiveResult(gateway, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void paymentDoneShowsTheOutcomeRefreshesTheWalletAndContinues() throws Exception {
        cart();
        DealsServer.user("fb1001").put("wallet_balance", "450");
        // A free deal carries no RESPMSG.
        PaymentDoneActivity done = launch(PaymentDoneActivity.class, new Intent().putExtra("Deal Type", "Free Deal").putExtra("ORDERID", "5001"));
        assertTrue(CartTest.text(done, R.id.statusMessage).startsWith("Thank You For Downloading The Voucher."));
        assertEquals(View.GONE, done.findViewById(R.id.TransactionIdConstant).getVisibility());
        // The purchase event is logged under the AppsFlyer tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("af_purchase"));
        // The cart is cleared once the outcome is shown.
        assertNull(Cart.getInstance());
        // The wallet is refreshed from the server's 450.
        await(() -> User.getUser().getWalletBalance().equals("450"));
        click(done, R.id.cont);
        // With no current city set in this test, continue opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        cart();
        done = launch(PaymentDoneActivity.class, new Intent().putExtra("Deal Type", "Paid Deal").putExtra("RESPMSG", "Paid").putExtra("TXNID", "PTM1"));
        assertTrue(CartTest.text(done, R.id.statusMessage).startsWith("Thank You For Payment."));
        assertEquals("PTM1", CartTest.text(done, R.id.TXNID));
        // Once a city is set, continue returns to DisplayActivity with CLEAR_TOP as its only flag.
        Utility.getInstance().setCurrentCity(new City(1, "Mumbai", 19.076, 72.8777, 0));
        click(done, R.id.cont);
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        done = launch(PaymentDoneActivity.class, new Intent().putExtra("Deal Type", "Paid Deal").putExtra("RESPMSG", "Declined"));
        assertEquals("Your Payment Has Been Declined.", CartTest.text(done, R.id.statusMessage));
        // A declined payment shows no status symbol.
        assertEquals(View.GONE, done.findViewById(R.id.statusSymbol).getVisibility());
    }
}
