/*
 * Starts a Paytm payment as soon as the screen is created. The order parameters come from the
 * "orderId", "email" and "phone" intent extras, the user's web id and the cart's grand total,
 * together with fixed settings from Parameters and two server endpoints. A success or failure
 * callback forwards a result bundle to PaymentDoneActivity under request code 26523, and
 * onActivityResult finishes this activity when that screen returns. Network, authentication, UI,
 * page-load and back-press outcomes show a toast and finish without opening the result screen.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class PaytmActivity extends AppCompatActivity {

	private Activity activity = this;

	/**
	 * Groups the fixed gateway settings; a new instance is made once per onCreate.
	 */
	private static class Parameters {

		protected PaytmPGService getPaytmPGService() {
			// The production service is used, so transactions started here are real payments.
			return PaytmPGService.getProductionService();
		}

		protected String getMID() {
			return "YOUR_PAYTM_MID";
		}

		protected String getChannelId() {
			return "WAP";
		}

		protected String getIndustryTypeId() {
			return "Retail115";
		}

		protected String getWebsite() {
			return "YOUR_PAYTM_WEBSITE";
		}

		protected String getTheme() {
			return "merchant";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paytm);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utility.getInstance().sendTracker("Paytm", activity);

		{
			Parameters parameters = new Parameters();
			PaytmPGService service = parameters.getPaytmPGService();
			Map<String, String> paramMap = new HashMap<String, String>();
			// The same "orderId" extra is copied into the result bundle in both callbacks, so it
			// must be set by the caller.
			paramMap.put("ORDER_ID", getIntent().getStringExtra("orderId"));
			paramMap.put("MID", parameters.getMID());
			paramMap.put("CUST_ID", User.getUser().getWebUserID());
			paramMap.put("CHANNEL_ID", parameters.getChannelId());
			paramMap.put("INDUSTRY_TYPE_ID", parameters.getIndustryTypeId());
			paramMap.put("WEBSITE", parameters.getWebsite());
			// The amount is the float total rendered by Float.toString, e.g. 149.5f gives "149.5"
			// and 100f gives "100.0".
			paramMap.put("TXN_AMOUNT", Float.toString(Cart.getInstance().getGrandTotal()));
			paramMap.put("THEME", parameters.getTheme());
			paramMap.put("EMAIL", getIntent().getStringExtra("email"));
			paramMap.put("MOBILE_NO", getIntent().getStringExtra("phone"));

			PaytmOrder order = new PaytmOrder(paramMap);

			// The merchant object takes two server endpoints, which the SDK uses during the
			// transaction.
			PaytmMerchant merchant = new PaytmMerchant("https://deals-server.example/" + "paymentgateway/pgRedirect.php", "https://deals-server.example/" + "paymentgateway/pgResponse.php");

			// Initialisation must come before startPaymentTransaction on the same service.
			service.initialize(order, merchant, null);

			service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
				// One intent per callback object; whichever of the success or failure callbacks
				// runs puts its extras on it.
				Intent intent = new Intent(activity, PaymentDoneActivity.class);

				@Override
				public void onTransactionSuccess(Bundle inResponse) {
					Bundle transaction = new Bundle();
					// Success always sends "Paid" so PaymentDoneActivity takes its success branch;
					// the bank transaction id becomes PAYMENTID.
					transaction.putString("RESPMSG", "Paid");
					transaction.putString("PAYMENTID", inResponse.getString("BANKTXNID"));
					transaction.putString("TXNID", inResponse.getString("TXNID"));
					transaction.putString("ORDERID", getIntent().getStringExtra("orderId"));
					transaction.putString("TXNAMOUNT", inResponse.getString("TXNAMOUNT"));
					transaction.putString("Deal Type", "Paid Deal");
					intent.putExtras(transaction);
					// Started for a result so onActivityResult can finish this activity once the
					// result screen closes.
					startActivityForResult(intent, 26523);
				}

				@Override
				public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
					Bundle transaction = new Bundle();
					// The gateway's own RESPMSG is passed through, and PaymentDoneActivity picks
					// its failure wording from it.
					transaction.putString("RESPMSG", inResponse.getString("RESPMSG"));
					transaction.putString("PAYMENTID", inResponse.getString("BANKTXNID"));
					transaction.putString("TXNID", inResponse.getString("TXNID"));
					transaction.putString("ORDERID", getIntent().getStringExtra("orderId"));
					transaction.putString("TXNAMOUNT", inResponse.getString("TXNAMOUNT"));
					transaction.putString("Deal Type", "Paid Deal");
					intent.putExtras(transaction);
					startActivityForResult(intent, 26523);
				}

				@Override
				public void networkNotAvailable() {
					// These outcomes end the flow here and do not open the result screen.
					Toast.makeText(activity, "Network Not Available", Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void clientAuthenticationFailed(String inErrorMessage) {
					Toast.makeText(activity, inErrorMessage, Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void someUIErrorOccurred(String inErrorMessage) {
					Toast.makeText(activity, inErrorMessage, Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
					Toast.makeText(activity, "Error Loading Web Page, " + inErrorMessage + " , " + inFailingUrl, Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void onBackPressedCancelTransaction() {
					Toast.makeText(activity, "Transaction cancelled", Toast.LENGTH_LONG).show();
					finish();
				}

			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payment-result request closes this screen; other request codes are ignored.
		if(requestCode == 26523){
			finish();
		}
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
