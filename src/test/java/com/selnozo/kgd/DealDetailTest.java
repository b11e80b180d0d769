/*
 * Tests the deal detail screen. open launches it and waits until the title reads Coastal Thali or
 * the activity is finishing, so one helper serves both found and unknown deals. The tests cover
 * the sub-deal buttons, the extras handed to the cart, the sign-in detour and the refusal of an
 * unknown id.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

/** Job 6: a deal with its sub-deals, and Buy. */
public class DealDetailTest extends AppTest {

    static DealDetailActivity open(Intent intent) throws Exception {
        final DealDetailActivity detail = launch(DealDetailActivity.class, intent);
        await(() -> detail.getTitle().toString().equals("Coastal Thali") || detail.isFinishing());
        return detail;
    }

    @Test
    public void showsTheDealAndBuysItWithTheChosenSubDeals() throws Exception {
        signIn();
        // A deal can be named by a string cnt_id extra, as push extras carry it, or by an int id
        // extra.
        DealDetailActivity detail = open(new Intent().putExtra("cnt_id", "101"));
        assertEquals("Colaba", ((TextView) detail.findViewById(R.id.dealLocation)).getText().toString());
        assertEquals("\u20B9 300", ((TextView) detail.findViewById(R.id.dealPrice)).getText().toString());
        ViewGroup subDeals = (ViewGroup) detail.findViewById(R.id.subDeals);
        assertEquals(2, subDeals.getChildCount());
        ViewGroup fishFry = (ViewGroup) subDeals.getChildAt(0);
        // Minus at 0 has no effect and 22 pluses stop at 20, so the final minus leaves 19.
        fishFry.findViewById(R.id.subDealMinus).performClick();
        for (int i = 0; i < 22; i++) {
            fishFry.findViewById(R.id.subDealPlus).performClick();
        }
        fishFry.findViewById(R.id.subDealMinus).performClick();
        assertEquals("19", ((TextView) fishFry.findViewById(R.id.subDealQuantity)).getText().toString());

        click(detail, R.id.buyDeal);
        Intent cart = started(detail);
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("101", cart.getStringExtra("deal_id"));
        assertEquals("Coastal Thali", cart.getStringExtra("deal_name"));
        assertEquals(300, cart.getIntExtra("deal_price", 0));
        assertEquals("Colaba", cart.getStringExtra("deal_address"));
        assertTrue(cart.getStringExtra("deal_description").startsWith("A full coastal thali"));
        // Sub-deals travel as a serializable list that keeps each quantity, including the unchosen
        // 0.
        ArrayList<SubDeal> chosen = (ArrayList<SubDeal>) cart.getSerializableExtra("sub_deals");
        assertEquals(19, chosen.get(0).getQuantity());
        assertEquals(0, chosen.get(1).getQuantity());
    }

    @Test
    public void signedOutBuySignsInFirst() throws Exception {
        // Without signIn there is no user, so Buy sends the user to FacebookLogin first.
        DealDetailActivity detail = open(new Intent().putExtra("id", 101));
        click(detail, R.id.buyDeal);
        assertEquals(FacebookLogin.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void anUnknownDealIsRefused() throws Exception {
        DealDetailActivity detail = open(new Intent().putExtra("id", 999));
        assertTrue(detail.isFinishing());
        // An unknown id makes the screen finish itself with this toast.
        assertEquals("Error Code:6545 Deal Not Found.", toast());
    }
}
