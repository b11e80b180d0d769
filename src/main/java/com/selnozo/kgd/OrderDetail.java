/*
 * Shows the checkout screen for the current cart and user. On creation it shows a blocking loading
 * dialog and asks the server to create an order, then fills in the returned order id, email and
 * phone and wires up the proceed button. A deal price of zero goes through a single free-deal
 * request. A paid deal first posts any edited email or phone, then pays from the wallet when the
 * grand total is zero, or otherwise opens the payment method chooser. Each network step checks
 * connectivity through a callback before posting form fields, and every step shares progressDialog
 * through showAlert and dismissAlert.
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

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OrderDetail extends AppCompatActivity {
	/**
	 * Kept as a field so the anonymous callbacks can use it as the Context for toasts and intents.
	 */
	private Activity activity=this;
	/**
	 * Shared cart singleton, read once here. Its deal price picks the free or paid path both when
	 * the order is generated and when proceed is tapped.
	 */
	private Cart cart;
	private User user;
	/**
	 * Built once in onCreate. showAlert and dismissAlert check it for null and for whether it is
	 * showing, so repeated calls do nothing extra.
	 */
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utility.getInstance().sendTracker("Order Detail",activity);
		cart=Cart.getInstance();
		user=User.getUser();
		// Nothing can be posted without both singletons, so the screen reports and closes. The
		// else branch keeps the rest of setup from running after finish.
		if(null==cart||null==user){
			Toast.makeText(activity,"Error Code:7754 Something Went Wrong",Toast.LENGTH_LONG).show();
			finish();
		}else{
			((TextView)findViewById(R.id.user_name)).setText(user.getName());
			((TextView)findViewById(R.id.txn_amount)).setText(cart.getGrandTotal()+"");
			// The loading dialog has no title and a transparent background, so only the animated
			// layout shows. It cannot be cancelled by back or an outside touch, so the user waits
			// until a callback dismisses it.
			progressDialog = new Dialog(activity);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			View v=getLayoutInflater().inflate(R.layout.loading_layout,null);
			ImageView image = (ImageView) v.findViewById( R.id.animation_Image );
			image.setImageResource(R.drawable.loading_animation);
			// The loading_animation drawable must be an AnimationDrawable for this cast. It is
			// started before the dialog is shown.
			AnimationDrawable animationDrawable =(AnimationDrawable) image.getDrawable();
			animationDrawable.start();
			progressDialog.setContentView(v);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Runs with the dialog already visible. Every branch of its callbacks dismisses it.
			generateOrder();
		}
	}

	/**
	 * Creates the order on the server and closes the screen on any failure. The amount posted is
	 * price minus promo amount. For example, price 500 with promo 50 posts amount 450,
	 * total_amount 500 and promo_price 50.
	 */
	private void generateOrder(){
		new InternetConnectivity(new NetworkCallBack() {
			@Override
			public void networkCallBack(boolean isInternet, int flag) {
				if(isInternet){
					String url= Utility.getInstance().BASE_URL+"kgdapp/";
					// A deal price of exactly 0 selects the free-order endpoint; any other price
					// selects the paid one.
					if(cart.getDealPrice()==0){
						url+="freeordergenerate.php";
					}else{
						url+="ordergenerate.php";
					}
					Map<String,String>map=new HashMap<>();
					map.put("amount",(cart.getPrice()-cart.getPromoAmount())+"");
					map.put("total_amount",cart.getPrice()+"");
					map.put("promo_price",cart.getPromoAmount()+"");
					map.put("user_id",user.getWebUserID());
					map.put("cnt_id",cart.getDealId());
					map.put("order_item_name",cart.getDealName());
					map.put("deals_name",cart.getDealName());
					// Sends an empty string when no promo code is applied, so the key is always
					// present.
					map.put("promo_code",cart.getPromoCode()==null?"":cart.getPromoCode().getCode());
					map.put("product_quantity",cart.getQuantity()+"");
					map.put("product_item_price",cart.getDealPrice()+"");
					map.put("product_final_price",cart.getPrice()+"");
					// Builds comma-joined id-quantity pairs. Sub-deals with id 3 and quantity 2,
					// and id 7 and quantity 1, give ",3-2,7-1", and substring(1) drops the leading
					// comma to give "3-2,7-1". The non-empty check guarantees there is a character
					// to drop.
					if(cart.getSubDeals()!=null&&cart.getSubDeals().size()>0){
						String sub_deals="";
						for (SubDeal subDeal:cart.getSubDeals()) {
							sub_deals+=","+subDeal.getId()+"-"+subDeal.getQuantity();
						}
						sub_deals=sub_deals.substring(1,sub_deals.length());
						Utility.log("sub_deals",sub_deals);
						map.put("sub_deals",sub_deals);
					}
					new DownloadWebUrlText(url, map, DownloadWebUrl.METHOD.POST, new WebCallBackString() {
						@Override
						public void processString(@Nullable String result, int flag, int responseCode, String message) {
							dismissAlert();
							if(responseCode==HttpURLConnection.HTTP_OK){
								try {
									final JSONObject jsonObject=new JSONObject(result);
									// Only this exact message counts as success. order_id,
									// email_id and phone_no must then all be present, or getString
									// throws and the catch closes the screen.
									if(jsonObject.optString("message").equals("Order Generated Successfully")){
										final String orderId=jsonObject.getString("order_id"),email=jsonObject.getString("email_id"),phone=jsonObject.getString("phone_no");
										((TextView)findViewById(R.id.order_id)).setText(orderId);
										((EditText)findViewById(R.id.email_id)).setText(email);
										((EditText)findViewById(R.id.mobile_number)).setText(phone);
										// The listener captures the server's email and phone so
										// the proceed methods can compare them with what the user
										// has typed.
										findViewById(R.id.proceed_cart).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The deal price is read again at click time to
												// choose between the free and paid flows.
												if(cart.getDealPrice()==0){
													performFreeDeal(orderId,email,phone);
												}else{
													proceedPaidDeal(orderId,email,phone);
												}
											}
										});
									}else{
										dismissAlert();
										Toast.makeText(activity,"Error Code:6545, Invalid Response From Server",Toast.LENGTH_LONG).show();
										finish();
									}
								} catch (Exception e) {
									dismissAlert();
									e.printStackTrace();
									Toast.makeText(activity,"Error Code:6546, Invalid Response From Server",Toast.LENGTH_LONG).show();
									finish();
								}
							}else{
								dismissAlert();
								Toast.makeText(activity,"Error Code:6547, Invalid Response From Server",Toast.LENGTH_LONG).show();
								finish();
							}
						}
					},9876).execute();
				}else{
					dismissAlert();
					Toast.makeText(activity,"Connectivity Problem. Check your internet settings.",Toast.LENGTH_LONG).show();
					finish();
				}
			}
		},7654).execute();
		}

	/**
	 * Validates the typed email and mobile and stays on screen with a toast if either fails. The
	 * mobile must be exactly ten digits starting with 7, 8 or 9: "9876543210" passes, while
	 * "6876543210" or "987654321" fail. If both fields still match the server's values, payment
	 * starts at once. Otherwise updateuserinfo.php is posted first, and the typed values are
	 * passed on to payment.
	 */
	private void proceedPaidDeal(final String orderId, final String email, final String phone) {
		final String enteredEmail=((EditText)findViewById(R.id.email_id)).getText().toString();
		final String enteredMobile=((EditText)findViewById(R.id.mobile_number)).getText().toString();
		final String mobileRegExpr="^[7-9][0-9]{9}$";
		Pattern pattern = Pattern.compile(mobileRegExpr);
		Matcher matcher = pattern.matcher(enteredMobile);
		final boolean isMobileValid = matcher.matches();
		final boolean isValidEmail;
		// Any text containing both '@' and '.', in any order, passes this check.
		if ((enteredEmail.contains("@"))&&(enteredEmail.contains("."))) {
			isValidEmail=true;
		} else {
			isValidEmail=false;
		}
		if(!isValidEmail){
			Toast.makeText(activity,"Please Enter Valid Email Id.",Toast.LENGTH_LONG).show();
		}else if(!isMobileValid){
			Toast.makeText(activity,"Please Enter Valid Mobile Number.",Toast.LENGTH_LONG).show();
		}else if(enteredEmail.equals(email)&&enteredMobile.equals(phone)){
			// A grand total of zero sends the order to the wallet endpoint instead of the payment
			// chooser.
			if(cart.getGrandTotal()==0)
				performWalletPayment(orderId);
			else{
				Intent intent=new Intent(activity,ChoosePaymentMethodActivity.class);
				intent.putExtra("orderId",orderId);
				intent.putExtra("email",email);
				intent.putExtra("phone",phone);
				// Request code 12 makes onActivityResult close this screen when the chooser
				// returns.
				startActivityForResult(intent,12);
			}
		}else{
			// The dialog is shown before the update request, and each outcome of that request
			// dismisses it.
			showAlert();
			new InternetConnectivity(new NetworkCallBack() {
				@Override
				public void networkCallBack(boolean isInternet, int flag) {
					if(isInternet){
						String url= Utility.getInstance().BASE_URL+"kgdapp/"+"updateuserinfo.php";
						Map<String,String>map=new HashMap<>();
						map.put("phone_no",enteredMobile);
						map.put("email",enteredEmail);
						// Reads the singleton again at callback time; this local shadows the
						// field.
						User user=User.getUser();
						if(user==null){
							dismissAlert();
							Toast.makeText(activity,"Something went wrong.",Toast.LENGTH_LONG).show();
						}else{
							map.put("social_id",user.getWebUserID());
							new DownloadWebUrlText(url, map, DownloadWebUrl.METHOD.POST, new WebCallBackString() {
								@Override
								public void processString(@Nullable String result, int flag, int responseCode, String message) {
									// Only the status code decides success here; the body is only
									// logged.
									if(responseCode==HttpURLConnection.HTTP_OK){
										dismissAlert();
										Utility.log("result",result);
										if(cart.getGrandTotal()==0)
											performWalletPayment(orderId);
										else{
											Intent intent=new Intent(activity,ChoosePaymentMethodActivity.class);
											intent.putExtra("orderId",orderId);
											// The typed values are passed on, since the server was
											// just updated with them.
											intent.putExtra("email",enteredEmail);
											intent.putExtra("phone",enteredMobile);
											startActivityForResult(intent,12);
										}
									}else{
										dismissAlert();
										Toast.makeText(activity,"Error Code:5547, Invalid Response From Server",Toast.LENGTH_LONG).show();
									}
								}
							},1).execute();
						}
					}else{
						dismissAlert();
						Toast.makeText(activity,"Connectivity Problem. Check your internet settings.",Toast.LENGTH_LONG).show();
					}
				}
			},1).execute();
		}
	}
	/**
	 * Posts the order id to the wallet payment endpoint. It maps each known server message to a
	 * RESPMSG for PaymentDoneActivity and stores any returned wallet balance on the user. An
	 * unknown message or a non-OK status only shows a toast and leaves this screen open.
	 */
	private void performWalletPayment(final String orderId) {
		showAlert();
		new InternetConnectivity(new NetworkCallBack() {
			@Override
			public void networkCallBack(boolean isInternet, int flag) {
				if(isInternet){
					String url=Utility.getInstance().BASE_URL+"kgdapp/"+"wallet_payment.php";
					Map<String,String>map=new HashMap<>();
					map.put("order_id",orderId);
					new DownloadWebUrlText(url, map, new WebCallBackString() {
						@Override
						public void processString(@Nullable String result, int flag, int responseCode, String message) {
							dismissAlert();
							if(responseCode==HttpURLConnection.HTTP_OK){
								try {
									JSONObject jsonObject=new JSONObject(result);
									// The wallet's share is taken before the balance changes to the one after payment.
									String paidByWallet=cart.getPaidByWallet()+"";
									String wallet_balance=jsonObject.optString("wallet_balance");
									User user=User.getUser();
									// The stored balance is overwritten only when a user exists
									// and the server sent a non-empty value.
									if(user!=null&&wallet_balance.length()>0)
										user.setWalletBalance(wallet_balance);
									Bundle bundle=new Bundle();
									// Matches exact server texts. The default case returns before
									// PaymentDoneActivity starts, so no result screen appears.
									switch (jsonObject.optString("message")){
										case "Wallet Deal Transaction Successfully.":
											bundle.putString("RESPMSG","Paid");
											break;
										case "Already Exist.":
											bundle.putString("RESPMSG","Order Already Paid");
											break;
										case "Order doesn't exist.":
											bundle.putString("RESPMSG","Order Does Not Exists");
											break;
										case "Balance not sufficient.":
											bundle.putString("RESPMSG","Insufficient Wallet Balance");
											break;
										default:
											Toast.makeText(activity,"Error Code:4545, Invalid Response From Server",Toast.LENGTH_LONG).show();
											return;
									}
									// Wallet payments carry no gateway ids, so fixed text fills
									// those fields.
									bundle.putString("PAYMENTID","Not Applicable");
									bundle.putString("TXNID","Not Applicable");
									bundle.putString("ORDERID",orderId);
									// The amount shown is the cart's wallet share, captured before
									// the balance update.
									bundle.putString("TXNAMOUNT",paidByWallet);
									bundle.putString("Deal Type","Paid Deal");
									Intent i=new Intent(activity, PaymentDoneActivity.class);
									i.putExtras(bundle);
									startActivityForResult(i, 12);
								} catch (Exception e) {
									e.printStackTrace();
									dismissAlert();
									Toast.makeText(activity,"Error Code:4546, Invalid Response From Server",Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(activity,"Error Code:4547, Invalid Response From Server",Toast.LENGTH_LONG).show();
							}
						}
					},1).execute();
				}else{
					dismissAlert();
					Toast.makeText(activity,"Connectivity Problem. Check your internet settings.",Toast.LENGTH_LONG).show();
				}
			}
		},1).execute();
	}

	/**
	 * Applies the same email and mobile checks as proceedPaidDeal. It then posts the typed email
	 * and phone with the order id and the user's id to freedealresponse.php, whether or not they
	 * changed. Only the exact success message opens PaymentDoneActivity, with just the deal type
	 * and order id. The email and phone parameters are not used.
	 */
	private void performFreeDeal(final String orderId, final String email,final String phone) {
		final String enteredEmail=((EditText)findViewById(R.id.email_id)).getText().toString();
		final String enteredMobile=((EditText)findViewById(R.id.mobile_number)).getText().toString();
		final String mobileRegExpr="^[7-9][0-9]{9}$";
		Pattern pattern = Pattern.compile(mobileRegExpr);
		Matcher matcher = pattern.matcher(enteredMobile);
		final boolean isMobileValid = matcher.matches();
		final boolean isValidEmail;
		if ((enteredEmail.contains("@"))&&(enteredEmail.contains("."))) {
			isValidEmail=true;
		} else {
			isValidEmail=false;
		}
		if(!isValidEmail){
			Toast.makeText(activity,"Please Enter Valid Email Id.",Toast.LENGTH_LONG).show();
		}else if(!isMobileValid){
			Toast.makeText(activity,"Please Enter Valid Mobile Number.",Toast.LENGTH_LONG).show();
		}else{
			showAlert();
			new InternetConnectivity(new NetworkCallBack() {
				@Override
				public void networkCallBack(boolean isInternet, int flag) {
					if(isInternet){
						String url= Utility.getInstance().BASE_URL+"kgdapp/"+"freedealresponse.php";
						Map<String,String>map=new HashMap<>();
						map.put("phone_no",enteredMobile);
						map.put("email_id",enteredEmail);
						map.put("order_id",orderId);
						User user=User.getUser();
						if(user==null){
							dismissAlert();
							Toast.makeText(activity,"Something went wrong.",Toast.LENGTH_LONG).show();
						}else{
							map.put("social_id",user.getWebUserID());
							new DownloadWebUrlText(url, map, DownloadWebUrl.METHOD.POST, new WebCallBackString() {
								@Override
								public void processString(@Nullable String result, int flag, int responseCode, String message) {
									if(responseCode==HttpURLConnection.HTTP_OK){
										dismissAlert();
										try{
											JSONObject jsonObject=new JSONObject(result);
											// Any other message, or a body that is not JSON,
											// leaves the screen open with a toast.
											if((jsonObject.optString("message")).equals("Free Deal Transaction Successfully.")){
												Intent i=new Intent(activity, PaymentDoneActivity.class);
												Bundle bundle=new Bundle();
												bundle.putString("Deal Type","Free Deal");
												bundle.putString("ORDERID",orderId);
												i.putExtras(bundle);
												startActivityForResult(i, 12);
											}else{
												Toast.makeText(activity,"Error Code:3545, Invalid Response From Server",Toast.LENGTH_LONG).show();
											}
										}catch (Exception ex){
											ex.printStackTrace();
											Toast.makeText(activity,"Error Code:3546, Invalid Response From Server",Toast.LENGTH_LONG).show();
										}
									}else{
										dismissAlert();
										Toast.makeText(activity,"Error Code:3547, Invalid Response From Server",Toast.LENGTH_LONG).show();
									}
								}
							},1).execute();
						}
					}else{
						dismissAlert();
						Toast.makeText(activity,"Connectivity Problem. Check your internet settings.",Toast.LENGTH_LONG).show();
					}
				}
			},1).execute();}
		}
	/**
	 * Shows the dialog only if it exists and is hidden, so a step can call this without knowing
	 * the current state.
	 */
	private void showAlert(){
		if(progressDialog!=null&&!progressDialog.isShowing())
			progressDialog.show();
	}
	/**
	 * The counterpart to showAlert: it dismisses the dialog only if it is showing, so callbacks
	 * may call it more than once.
	 */
	private void dismissAlert(){
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 12 is used for both the chooser and PaymentDoneActivity. Returning from
		// either one closes this screen, whatever the result code.
		if(requestCode==12){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Makes the action bar's up arrow behave like the back button.
		if(item.getItemId()==android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
