/*
 * Shows a cart for one deal passed in by intent extras, refreshes the user's wallet balance from
 * the server, then wires up the quantity, promo code and pay buttons. onCreate reads the extras,
 * fills the header views, builds a loading dialog that cannot be cancelled, and calls
 * getWalletBalance. That request's callback ends in initiateCart, unless there is no network or no
 * user, in which case the screen closes. initiateCart creates the Cart that all its listeners
 * share, and each change goes through calculateGrandTotal to redraw the totals. Pay now opens the
 * order screen for a result, and any result for that request closes this screen too.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    private String dealId;
    private String dealName;
    private int dealPrice;
    private String dealAddress;
    private String dealDescription;
    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context;
     * inside them, this refers to the listener object instead.
     */
    private Activity activity = this;
    /**
     * Sub-deals from the launching intent, handed as they are to the Cart in initiateCart.
     */
    private ArrayList<SubDeal> subDeals;

    /**
     * One loading dialog shared by the wallet and promo-list requests; each shows it only if it is
     * not already showing, so overlapping requests reuse the same window.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Utility.getInstance().sendTracker("Cart", activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dealId = getIntent().getStringExtra("deal_id");
        dealName = getIntent().getStringExtra("deal_name");
        // A missing price extra reads as 0 and is displayed as 0.
        dealPrice = getIntent().getIntExtra("deal_price", 0);
        dealAddress = getIntent().getStringExtra("deal_address");
        dealDescription = getIntent().getStringExtra("deal_description");

        // getSerializableExtra returns a plain Serializable, so this unchecked cast assumes the
        // sender put an ArrayList of SubDeal; any other non-null type throws ClassCastException
        // here.
        subDeals = (ArrayList<SubDeal>) getIntent().getSerializableExtra("sub_deals");

        ((TextView)findViewById(R.id.deal_name)).setText(dealName);
        ((TextView)findViewById(R.id.deal_address)).setText(dealAddress);
        ((TextView)findViewById(R.id.price)).setText("" + dealPrice);
        // loading_layout
        progressDialog = new Dialog(activity);
        // No title bar and a transparent window background, so the inflated loading layout is
        // drawn without the dialog's own frame.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogLayout = getLayoutInflater().inflate(R.layout.loading_layout, null);
        ImageView img = (ImageView) dialogLayout.findViewById(R.id.animation_Image);
        img.setImageResource(R.drawable.loading_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        // The animation is started once here, and the same view is reused every time the dialog is
        // shown.
        frameAnimation.start();
        progressDialog.setContentView(dialogLayout);
        // Neither the back key nor a touch outside can close the dialog, so only the request
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Start of the load chain: the cart controls are built only after this request answers.
        getWalletBalance();
    }

    /**
     * Loads the full promo list only when none is held yet; with a list already present it goes
     * straight to getWalletBalance.
     */
    private void checkPromoCode() {
        final ArrayList<PromoCode> promoCodes = PromoCode.getPromoCodes();

        if(promoCodes == null) {
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }

            InternetConnectivity internetConnectivity = new InternetConnectivity(new NetworkCallBack() {
                @Override
                public void networkCallBack(boolean isNetworkAvailable, int requestId) {
                    if(isNetworkAvailable) {
                        String requestUrl = "https://dealshop.example/" + "kgdapp/" + "getallpromo.php";
                        Map<String, String> requestParams = new HashMap<>();
                        requestParams.put("promo", "promolist");
                        DownloadWebUrlText downloadWebUrlText = new DownloadWebUrlText(requestUrl, requestParams, new WebCallBackString() {
                            @Override
                            public void processString(@Nullable String downloadedString, int webRequestCode, int responseCode, String responseMessage) {
                                Utility.log("promo", downloadedString);
                                // Started before parsing, so the wallet request and then
                                // initiateCart go ahead while the list below is still being
                                // checked.
                                getWalletBalance();
                                try {
                                    JSONObject resParent = new JSONObject(downloadedString);
                                    // A message other than success, or a missing promo array,
                                    // falls through without storing a list and without closing the
                                    // screen.
                                    if(resParent.optString("message").equals("success")) {
                                        JSONArray promoArray = resParent.optJSONArray("promo");
                                        if(promoArray != null) {
                                            ArrayList<PromoCode> downloadedPromoCodes = new ArrayList<>();
                                            for(int i=0;i<promoArray.length();i++) {
                                                JSONObject jsonObjectPromo = promoArray.optJSONObject(i);
                                                if(jsonObjectPromo != null) {
                                                    // The opt getters do not throw: a missing or
                                                    // non-numeric id or discount becomes 0, and a
                                                    // missing code becomes an empty string.
                                                    PromoCode promoCode = new PromoCode(jsonObjectPromo.optInt("pro_id"),
                                                            jsonObjectPromo.optString("promo_code"),
                                                            jsonObjectPromo.optInt("promo_disc"));
                                                    downloadedPromoCodes.add(promoCode);
                                                }
                                            }

                                            // An empty array, or one whose entries are all
                                            // non-objects, is treated as invalid and closes the
                                            // screen; otherwise the list goes to
                                            // PromoCode.setPromoCodes.
                                            if(downloadedPromoCodes.size() > 0) {
                                                PromoCode.setPromoCodes(downloadedPromoCodes);
                                            } else {
                                                Toast.makeText(activity, "Error Code:9302\nInvalid Response From Server.", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        }
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    Toast.makeText(activity, "Error Code:9301\nInvalid Response From Server.", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }, 5432);
                        downloadWebUrlText.execute();
                    } else {
                        // The dialog is dismissed before finish so no window stays attached to the
                        // closing activity.
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "Connectivity Problem. Check your internet settings.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }, 8765);

            internetConnectivity.execute();
        } else {
            getWalletBalance();
        }
    }

    /**
     * Shows the loading dialog, checks connectivity, then posts the user's web id to the wallet
     * endpoint. The reply updates the user's stored balance when it carries a non-empty
     * wallet_balance, and initiateCart runs after that. No network, or no current user, shows a
     * message and closes the screen.
     */
    private void getWalletBalance() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        final InternetConnectivity internetConnectivity = new InternetConnectivity(new NetworkCallBack() {
            @Override
            public void networkCallBack(boolean isNetworkAvailable, int requestId) {
                if(isNetworkAvailable) {
                    String requestUrl = "https://dealshop.example/" + "kgdapp/" + "wallet_balance.php";
                    // The user is read once here and captured for the callback, which writes the
                    // new balance to this same object.
                    final User user = User.getUser();
                    if(user == null) {
                        Toast.makeText(activity, "Error Code:7601 Some Error Occured", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("social_id", User.getUser().getWebUserID());
                    DownloadWebUrlText downloadWebUrlText = new DownloadWebUrlText(requestUrl, params, new WebCallBackString() {
                        @Override
                        public void processString(@Nullable String downloadedString, int webRequestCode, int responseCode, String responseMessage) {
                            // Dismissed before parsing, so every path out of this callback leaves
                            // the dialog closed.
                            if(progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            try {
                                JSONObject parentJson = new JSONObject(downloadedString);
                                String walletBalance = parentJson.optString("wallet_balance");
                                // optString gives an empty string when the key is missing, so an
                                // absent balance leaves the user's previous value in place.
                                if(walletBalance != null && walletBalance.length() > 0) {
                                    user.setWalletBalance(walletBalance);
                                }
                            } catch (JSONException | NullPointerException e) {
                                // A parse failure is only logged; the stored balance stays as it
                                // was.
                                e.printStackTrace();
                            }

                            // Runs whether or not parsing succeeded, so the cart opens even when the
                            // request failed and no body came (a null string).
                            initiateCart();
                        }
                    }, 5432);
                    downloadWebUrlText.execute();
                } else {
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity, "Connectivity Problem. Check your internet settings.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, 8765);

        internetConnectivity.execute();
    }

    /**
     * Builds the Cart from the intent data and attaches every button on the screen to it. Quantity
     * stays between 1 and 20, a promo is checked with the server before it is set on the cart, and
     * pay now is refused while the promo field holds text that was never applied. Each run
     * installs new listeners, replacing any earlier ones on the same views.
     */
    private void initiateCart() {
        // All the listeners below capture this one instance, so they read and change the same
        // quantity and promo.
        final Cart cart = Cart.createInstance(dealId, dealName, dealPrice, dealAddress, dealDescription, subDeals);
        final TextView quantityTextView = (TextView) findViewById(R.id.quantity);
        // The label starts at 1, and the buttons then rewrite it from the cart's quantity.
        quantityTextView.setText("" + 1);
        // Draws the first totals before any button is pressed.
        calculateGrandTotal(cart);

        findViewById(R.id.increase_quantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = cart.getQuantity();
                // Example: at 19 a press gives 20; at 20 nothing changes, so the quantity never
                // goes above 20.
                if(quantity < 20) {
                    quantity++;
                    quantityTextView.setText("" + quantity);
                    cart.setQuantity(quantity);
                    // Must follow setQuantity, since the totals are read back from the cart.
                    calculateGrandTotal(cart);
                }
            }
        });

        findViewById(R.id.decrease_quantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = cart.getQuantity();
                // Example: at 2 a press gives 1; at 1 nothing changes, so the quantity never drops
                // below 1.
                if(quantity > 1) {
                    quantity--;
                    quantityTextView.setText("" + quantity);
                    cart.setQuantity(quantity);
                    calculateGrandTotal(cart);
                }
            }
        });

        final EditText promoCodeEditText = (EditText) findViewById(R.id.promo_code);
        findViewById(R.id.apply_promo_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Surrounding spaces are dropped, so a field holding only spaces is rejected below
                // as empty.
                final String promoCodeEntered = promoCodeEditText.getText().toString().trim();

                if(promoCodeEntered == null || promoCodeEntered.length() <= 0) {
                    Toast.makeText(activity, "Please Enter Promo Code.", Toast.LENGTH_LONG).show();
                    return;
                }

                InternetConnectivity internetConnectivity = new InternetConnectivity(new NetworkCallBack() {
                    @Override
                    public void networkCallBack(boolean isNetworkAvailable, int requestId) {
                        if(isNetworkAvailable) {
                            Map<String, String> requestParam = new HashMap<>();
                            // Only the trimmed code is sent; the discount comes from this server
                            // reply, not from any stored promo list.
                            requestParam.put("promo", promoCodeEntered);

                            String promoRequestUrl = "https://dealshop.example/" + "kgdapp/" + "getpromo_discount.php";

                            WebCallBackString webCallBackString = new WebCallBackString() {
                                @Override
                                public void processString(@Nullable String downloadedString, int webRequestCode, int responseCode, String responseMessage) {
                                    // Both an HTTP 200 status and a non-null status message are
                                    // required; anything else shows the invalid-response message
                                    // below.
                                    if(responseCode == HttpURLConnection.HTTP_OK && responseMessage != null) {
                                        try {
                                            Utility.log("response", downloadedString);
                                            JSONObject promoJsonObject = new JSONObject(downloadedString);
                                            // A reply whose message is not success is treated as a
                                            // wrong code, and the cart is left unchanged.
                                            if(promoJsonObject.optString("message").equals("success")) {
                                                String promoId = promoJsonObject.optString("pro_id");
                                                String promoDisc = promoJsonObject.optString("pro_disc");
                                                // parseInt throws on an empty or non-numeric id or
                                                // discount. The catch below then tells the user that
                                                // the answer was invalid, and no promo is applied.
                                                PromoCode promoCode = new PromoCode(Integer.parseInt(promoId), promoCodeEntered, Integer.parseInt(promoDisc));
                                                // The totals are redrawn only after the cart holds
                                                // the promo; the field then turns green and both the
                                                // field and the button are disabled, so no second
                                                // code can be applied on this screen.
                                                cart.setPromoCode(promoCode);
                                                promoCodeEditText.setTextColor(getResources().getColor(R.color.appGreenColor));
                                                calculateGrandTotal(cart);
                                                promoCodeEditText.setEnabled(false);
                                                v.setEnabled(false);
                                                Toast.makeText(activity, "Promo Applied.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(activity, "Invalid Promo Code.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "Error Code:2546 Invalid Response From Server.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, "Error Code:2547 Invalid Response From Server.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            DownloadWebUrlText downloadWebUrlText = new DownloadWebUrlText(promoRequestUrl, requestParam, webCallBackString, 0);
                            downloadWebUrlText.execute();
                        } else {
                            // Unlike the load requests, a missing network here only shows a
                            // message and keeps the screen open.
                            Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }, 0);

                internetConnectivity.execute();
            }
        });

        findViewById(R.id.pay_now_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses payment when the field holds any text, even just spaces since this
                // length is not trimmed, but no promo was applied; an empty field or an applied
                // promo lets payment go ahead.
                if(promoCodeEditText.getText().toString().length() > 0 && cart.getPromoCode() == null) {
                    Toast.makeText(activity, "Invalid Promo Code", Toast.LENGTH_LONG).show();
                } else {
                    // Reports an add-to-cart event with the quantity, the deal id, the grand total
                    // as the price and the user's web id, then leaves for the order screen.
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put(AFInAppEventParameterName.QUANTITY, cart.getQuantity());
                    eventValues.put(AFInAppEventParameterName.CONTENT_ID, dealId);
                    eventValues.put(AFInAppEventParameterName.PRICE, cart.getGrandTotal());
                    eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, User.getUser().getWebUserID());

                    AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.ADD_TO_CART, eventValues);

                    Intent proceedToBuy = new Intent(activity, OrderDetail.class);
                    // Request code 12 is matched in onActivityResult to close this screen when the
                    // order screen returns.
                    startActivityForResult(proceedToBuy, 12);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 12 closes the cart, whatever the result code, including a plain
        // back press from the order screen.
        if(requestCode == 12) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the price, promo amount, wallet amount and grand total from the cart's getters, so
     * this screen does no arithmetic of its own. Numbers appear as plain concatenated text, with
     * no currency or formatting.
     */
    private void calculateGrandTotal(Cart cart) {
        ((TextView)findViewById(R.id.price)).setText("" + cart.getPrice());
        ((TextView)findViewById(R.id.promo_value)).setText("" + cart.getPromoAmount());
        ((TextView)findViewById(R.id.wallet_value)).setText("" + cart.getPaidByWallet());
        ((TextView)findViewById(R.id.amount_total)).setText("" + cart.getGrandTotal());
    }
}
