/*
 * Shows the result screen after a deal order, going by the "Deal Type" extra: "Free Deal" shows a
 * success voucher message, and "Paid Deal" shows success or failure wording based on "RESPMSG",
 * such as the bundles PaytmActivity builds. In either case it fills the order fields and logs an
 * AppsFlyer purchase event when the outcome is a success. Alongside this it requests the wallet
 * balance and stores any non-empty value on the User singleton. The cart is read for the event
 * values before it is cleared. The continue button routes to MainActivity or DisplayActivity
 * depending on whether a current city is set.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentDoneActivity extends AppCompatActivity {

	/**
	 * Kept so the anonymous callbacks below can pass this Activity as a context.
	 */
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_done);

		// The Up arrow shown here is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utility.getInstance().sendTracker("Thank You", activity);

		// Extras must be present and carry "Deal Type"; a value other than the two compared below
		// leaves the layout as inflated, apart from the clearing and button setup.
		Bundle extras = getIntent().getExtras();

		String dealType = extras.getString("Deal Type");

		// Request code 1; the callback parses the reply as JSON and only overwrites the stored
		// balance when "wallet_balance" is non-empty, so an empty value keeps the previous one
		// (User starts at "-1").
		new DownloadWebUrlText("https://deals-server.example/" + "app/" + "wallet_balance.php", new HashMap<String, String>(){
			{
				put("social_id", User.getUser().getWebUserID());
			}
		}, new WebCallBackString() {
			@Override
			public void processString(@Nullable String response, int requestCode, int responseCode, String errorMessage) {
				// Any exception, including a null or non-JSON response, is swallowed and the
				// screen is left as it is.
				try {
					JSONObject res = new JSONObject(response);
					String walletBalance = res.optString("wallet_balance");
					if (walletBalance.length() > 0)
						User.getUser().setWalletBalance(walletBalance);
				} catch (Exception e) { }
			}
		}, 1).execute();

		// Free deals always show an amount of 0.0 and hide the transaction and payment id labels,
		// since no gateway ids exist.
		if (dealType.equals("Free Deal")) {
			((ImageView) findViewById(R.id.statusSymbol)).setImageResource(R.drawable.payment_success);
			((TextView) findViewById(R.id.statusMessage)).setText("Thank You For Downloading The Voucher. " + "\n\nYour Order id Has Been SMS And E-mailed To Your Registered Id & Mobile No. " + "\n\nPlease Find Below The Details:-");
			((TextView) findViewById(R.id.ORDERID)).setText(extras.getString("ORDERID"));
			((TextView) findViewById(R.id.TXNAMOUNT)).setText("0.0");
			findViewById(R.id.TransactionIdConstant).setVisibility(View.GONE);
			findViewById(R.id.paymentIdConstatnt).setVisibility(View.GONE);

			// Price, quantity and deal id are read from the Cart here, which must happen before
			// Cart.clear() further down; revenue comes from the "TXNAMOUNT" extra instead.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, User.getUser().getWebUserID());
			eventValue.put(AFInAppEventParameterName.PRICE, ""+Cart.getInstance().getDealPrice());
			eventValue.put(AFInAppEventParameterName.QUANTITY, ""+Cart.getInstance().getQuantity());
			eventValue.put(AFInAppEventParameterName.CONTENT_ID, Cart.getInstance().getDealId());
			eventValue.put(AFInAppEventParameterName.REVENUE, extras.getString("TXNAMOUNT"));
			AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
		}
		else if (dealType.equals("Paid Deal")) {
			// Only a case-insensitive "Paid" counts as success; PaytmActivity sets this exact
			// value in its success callback.
			if (extras.getString("RESPMSG").equalsIgnoreCase("Paid")) {
				((ImageView) findViewById(R.id.statusSymbol)).setImageResource(R.drawable.payment_success);
				((TextView) findViewById(R.id.statusMessage)).setText("Thank You For Payment. " + "\n\nYour Order id Has Been SMS And E-mailed To Your Registered Id & Mobile No. " + "\n\nPlease Find Below The Details:-");
				((TextView) findViewById(R.id.ORDERID)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.TXNAMOUNT)).setTextColor(Color.BLACK);

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, User.getUser().getWebUserID());
				eventValue.put(AFInAppEventParameterName.PRICE, ""+Cart.getInstance().getDealPrice());
				eventValue.put(AFInAppEventParameterName.QUANTITY, ""+Cart.getInstance().getQuantity());
				eventValue.put(AFInAppEventParameterName.CONTENT_ID, Cart.getInstance().getDealId());
				eventValue.put(AFInAppEventParameterName.REVENUE, extras.getString("TXNAMOUNT"));
				AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
			}
			else {
				String errorString = extras.getString("RESPMSG");
				// A non-empty message outside the three listed failures is shown as a status
				// without an icon, e.g. "Pending" gives "Your Payment Has Been Pending.";
				// otherwise the failure icon is used, e.g. "Order Already Paid" gives
				// "...Cancelled Due To Order Already Paid." and an empty message gives
				// "...Cancelled.".
				if (errorString.length() != 0 && !errorString.equalsIgnoreCase("Insufficient Wallet Balance") && !errorString.equalsIgnoreCase("Order Does Not Exists") && !errorString.equalsIgnoreCase("Order Already Paid")) {
					findViewById(R.id.statusSymbol).setVisibility(View.GONE);
					((TextView) findViewById(R.id.statusMessage)).setText("Your Payment Has Been " + extras.getString("RESPMSG") + ".");
				}
				else {
					((ImageView) findViewById(R.id.statusSymbol)).setImageResource(R.drawable.payment_failure);
					((TextView) findViewById(R.id.statusMessage)).setText("Your Payment Has Been Cancelled" + (errorString.length() == 0 ? "." : " Due To " + errorString + "."));
				}
			}
			((TextView) findViewById(R.id.ORDERID)).setText(extras.getString("ORDERID"));
			((TextView) findViewById(R.id.TXNAMOUNT)).setText(extras.getString("TXNAMOUNT"));
			((TextView) findViewById(R.id.TXNID)).setText(extras.getString("TXNID"));
			((TextView) findViewById(R.id.PAYMENTID)).setText(extras.getString("PAYMENTID"));
			// These labels are made visible for paid deals because the free branch hides them.
			findViewById(R.id.TransactionIdConstant).setVisibility(View.VISIBLE);
			findViewById(R.id.paymentIdConstatnt).setVisibility(View.VISIBLE);
		}

		// Cleared only after both event maps above have taken their values from the cart.
		Cart.clear();

		findViewById(R.id.cont).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cart.clear();
				Intent intent;

				// With no current city the app restarts MainActivity in a fresh task that discards
				// the back stack; otherwise CLEAR_TOP returns to DisplayActivity by removing the
				// activities above it.
				if(Utility.getInstance().getCurrentCity()==null){
					intent=new Intent(activity, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					intent=new Intent(activity, DisplayActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				// Finishing keeps this result screen from reappearing on back.
				finish();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
