/*
 * Loads one deal and lets the user pick sub-deal quantities before buying. onCreate turns the deal
 * id into text and checks connectivity, and the connectivity callback then sends the id as
 * "cnt_id" to deal_detail.php. processString fills the shared deal_row through
 * DealsAdapter.showDeal, builds one row per sub-deal and wires the buy button. The subDeals list
 * is shared between the quantity buttons, which change its items, and the buy button, which sends
 * it to CartActivity, so the cart gets the quantities as they stand at the tap. A failed response
 * shows a toast and closes the screen.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One deal with its sub-deals, whose quantities the user sets before buying. The deal comes as
 * the String "cnt_id" (push messages) or the int "id" (deal ads and deal rows).
 */
public class DealDetailActivity extends AppCompatActivity implements NetworkCallBack, WebCallBackString, WebCallBackImage {

    private Activity activity = this;
    private String dealId;
    /**
     * Filled once per response, in the server's order; each item's quantity is changed in place by
     * its own row's buttons.
     */
    private ArrayList<SubDeal> subDeals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.getInstance().sendTracker("Deal Detail", activity);

        // Both extras end up as text for the request: an int "id" of 42 becomes "42", and with
        // neither extra present the id is "0".
        dealId = getIntent().hasExtra("cnt_id") ? getIntent().getStringExtra("cnt_id") : "" + getIntent().getIntExtra("id", 0);
        // 6543 is only the request code that comes back in networkCallBack.
        new InternetConnectivity(this, 6543).execute();
    }

    @Override
    public void networkCallBack(boolean connectivityStatus, int callBackRequestCode) {
        if (connectivityStatus) {
            Map<String, String> params = new HashMap<>();
            params.put("cnt_id", dealId);
            // The answer reaches processString with request code 6544.
            new DownloadWebUrlText(Utility.getInstance().BASE_URL + "kgdapp/" + "deal_detail.php", params, this, 6544).execute();
        } else {
            Toast.makeText(activity, "Connectivity Problem. Check your internet settings.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage) {
        JSONObject answer = null;
        try {
            // A null or unparsable body throws here and leaves answer null, which the check below
            // treats like a failed lookup.
            answer = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final variable so the buy button's listener can read it later.
        final JSONObject deal = answer;
        // Only a "message" of exactly "success" counts; a missing field reads as "" and fails the
        // check.
        if (deal == null || !deal.optString("message").equals("success")) {
            Toast.makeText(activity, "Error Code:6545 Deal Not Found.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setTitle(deal.optString("deals_name"));
        // The deal reuses the list row layout. shortDesc and distance are passed empty, so the
        // distance text stays blank, and this activity receives the image through processBitmap.
        DealsAdapter.showDeal(findViewById(R.id.dealRow), new DealSummary(deal.optInt("cnt_id"), deal.optString("deals_name"), deal.optString("location"),
                deal.optString("discount"), deal.optString("deals_image"), "", deal.optString("kg_price"), ""), this);
        ((TextView) findViewById(R.id.dealDescription)).setText(deal.optString("description"));

        ViewGroup subDealsLayout = (ViewGroup) findViewById(R.id.subDeals);
        JSONArray subDealArray = deal.optJSONArray("sub_deals");
        // A missing "sub_deals" array gives no rows, and the buy button then sends an empty list.
        for (int i = 0; subDealArray != null && i < subDealArray.length(); i++) {
            JSONObject subDealJSON = subDealArray.optJSONObject(i);
            final SubDeal subDeal = new SubDeal(subDealJSON.optInt("sub_id"), subDealJSON.optString("sub_name"), subDealJSON.optString("sub_price"));
            subDeals.add(subDeal);
            // Inflated with the container for its layout parameters but not attached, so the
            // addView below adds it exactly once.
            View row = getLayoutInflater().inflate(R.layout.sub_deal_row, subDealsLayout, false);
            ((TextView) row.findViewById(R.id.subDealName)).setText(subDeal.getName());
            ((TextView) row.findViewById(R.id.subDealPrice)).setText("\u20B9 " + subDeal.getPrice());
            final TextView quantityTextView = (TextView) row.findViewById(R.id.subDealQuantity);
            // Each sub-deal's quantity stays between 0 and 20.
            View.OnClickListener quantityListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both buttons and tells them apart by view id. At 20 a
                    // plus gives 21, and at 0 a minus gives -1; both results are ignored, so
                    // neither the shown number nor the item changes.
                    int quantity = subDeal.getQuantity() + (v.getId() == R.id.subDealPlus ? 1 : -1);
                    if (quantity >= 0 && quantity <= 20) {
                        subDeal.setQuantity(quantity);
                        quantityTextView.setText("" + quantity);
                    }
                }
            };
            row.findViewById(R.id.subDealPlus).setOnClickListener(quantityListener);
            row.findViewById(R.id.subDealMinus).setOnClickListener(quantityListener);
            subDealsLayout.addView(row);
        }

        findViewById(R.id.buyDeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying needs a signed-in user, so a signed-out one signs in first.
                if (User.getUser() == null) {
                    // Returns without opening the cart; once FacebookLogin finishes, the user is
                    // back on this screen and taps buy again.
                    startActivity(new Intent(activity, FacebookLogin.class));
                    return;
                }
                Intent intent = new Intent(activity, CartActivity.class);
                intent.putExtra("deal_id", deal.optString("cnt_id"));
                intent.putExtra("deal_name", deal.optString("deals_name"));
                // The price goes as an int read from "kg_price", while the other deal fields go as
                // text.
                intent.putExtra("deal_price", deal.optInt("kg_price"));
                intent.putExtra("deal_address", deal.optString("location"));
                intent.putExtra("deal_description", deal.optString("description"));
                // Sent as a Serializable list holding the quantities as they are at this tap.
                intent.putExtra("sub_deals", subDeals);
                startActivity(intent);
            }
        });
    }

    @Override
    public void processBitmap(@Nullable Bitmap result, int requestCode, int responseCode, String responseMessage, ImageView imageView) {
        // Receives the deal image requested through showDeal; a null bitmap clears the view.
        imageView.setImageBitmap(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
