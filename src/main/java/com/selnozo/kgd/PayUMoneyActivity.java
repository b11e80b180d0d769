/*
 * Starts a payment through the PayUMoney SDK for the current order and forwards the result to
 * PaymentDoneActivity. onCreate builds a LiveParameter from the intent's phone, email and orderId,
 * the user's name and id, and the cart's grand total and description. It then hands that object's
 * parameter map to Session.startPaymentProcess. Parameter turns these values into the map,
 * including a SHA-512 hex hash of the pipe-joined fields ending with the subclass's salt. The
 * activity finishes whenever any result comes back.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.payUMoney.sdk.Session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class PayUMoneyActivity extends AppCompatActivity {
    private Activity activity=this;
    /**
     * Set in onCreate and read again for the result screen, so the amount shown is the same string
     * that went into the hash.
     */
    private Parameter parameter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_umoney);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.getInstance().sendTracker("PayUMoney",activity);
        // Reads the User and Cart singletons directly, so both must already be set when this
        // screen starts.
        parameter=new LiveParameter(getIntent().getStringExtra("phone"),getIntent().getStringExtra("email"),
                User.getUser().getName(),User.getUser().getWebUserID(),getIntent().getStringExtra("orderId"),
                Cart.getInstance().getGrandTotal(),Cart.getInstance().getDealDescription());
        Session.startPaymentProcess(activity, parameter.getParams());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with an OK or CANCELED result is forwarded to the result screen.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                getTransactionDetails(resultCode, data);
            }
            if (resultCode == RESULT_CANCELED) {
                getTransactionDetails(resultCode, data);
            }
        }
        // Both branches finish, so this activity closes after any result, including the return
        // from PaymentDoneActivity.
        if(requestCode==26523){
            finish();
        }else{
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the gateway's answer as PaytmActivity does.
    private void getTransactionDetails(int resultCode, Intent data) {
        Intent intent = new Intent(activity, PaymentDoneActivity.class);
        // RESULT_OK is reported as "Paid" and RESULT_CANCELED as "Cancelled".
        intent.putExtra("RESPMSG", resultCode == RESULT_OK ? "Paid" : "Cancelled");
        intent.putExtra("PAYMENTID", data.getStringExtra("paymentId"));
        intent.putExtra("TXNID", data.getStringExtra("txnId"));
        intent.putExtra("ORDERID", getIntent().getStringExtra("orderId"));
        intent.putExtra("TXNAMOUNT", parameter.getAmount());
        intent.putExtra("Deal Type", "Paid Deal");
        startActivityForResult(intent, 26523);
    }
    /**
     * Holds one order's payment fields and builds the gateway map. Subclasses supply only the key
     * and salt.
     */
    private static abstract class Parameter{
        public Parameter(String phone,String email,String name,String userId,String orderId,float amount,String productinfo) {
            this.phone=phone;
            this.email=email;
            // Spaces in the name become underscores, so "first last" is sent and hashed as
            // "first_last".
            this.name=name.replace(' ','_');
            this.userId=userId;
            this.orderId=orderId;
            // Float.toString turns 499f into "499.0". The same string feeds both the hash and the
            // Amount entry, so the two agree.
            this.amount=Float.toString(amount);
            this.productinfo=productinfo;
        }
        /**
         * Reused by getParams, which overwrites the same keys on each call.
         */
        private HashMap<String, String> params = new HashMap<>();
        private String phone,email,name,userId,orderId,amount,productinfo;
        protected abstract String getKey();
        protected abstract String getSalt();
        protected String getsURL(){
            return Utility.getInstance().BASE_URL+"paymentgateway/payu/PayuSuccessResponse.php";
        }
        protected String getfURL(){
            return Utility.getInstance().BASE_URL+"paymentgateway/payu/PayuFailureResponse.php";
        }
        protected String getMerchantId(){
            return "YOUR_PAYU_MERCHANT_ID";
        }
        protected String getudf1(){
            return "";
        }
        protected String getudf2(){
            return "";
        }
        protected String getudf3(){
            return "";
        }
        protected String getudf4(){
            return "";
        }
        protected String getudf5(){
            return "";
        }
        // Hex digest of the pipe-joined payment fields, ending with the salt
        public String getHash(String algorithmName) {
            // Fields are joined with '|' in a fixed order, with the salt last. The five udf values
            // are empty here, which leaves runs of adjacent pipes.
            String hashSequence = getKey() + "|" + orderId + "|" + amount + "|" + productinfo + "|" + name + "|" + email + "|" + getudf1() + "|" + getudf2() + "|"+  getudf3() +"|"+ getudf4() +"|"+ getudf5() + "|" + getSalt();
            byte[] hashseq = hashSequence.getBytes();
            StringBuffer hexString = new StringBuffer();
            try {
                MessageDigest algorithm = MessageDigest.getInstance(algorithmName);
                algorithm.reset();
                algorithm.update(hashseq);
                byte messageDigest[] = algorithm.digest();
                // Each byte is masked to 0-255 and padded to two hex digits, so 0x0a becomes "0a".
                // SHA-512's 64 bytes give 128 characters.
                for (byte aMessageDigest : messageDigest) {
                    String hex = Integer.toHexString(0xFF & aMessageDigest);
                    if (hex.length() == 1)
                        hexString.append("0");
                    hexString.append(hex);
                }
            } catch (NoSuchAlgorithmException ignored) {
            }
            return hexString.toString();
        }
        public HashMap<String, String> getParams(){
            // The order id is used as the transaction id, matching the txnid field in the hash.
            params.put("TxnId", orderId);
            params.put("hash", getHash("SHA-512"));
            params.put("key", getKey());
            params.put("Amount", amount);
            params.put("MerchantId",getMerchantId());
            params.put("ProductInfo", productinfo);
            params.put("SURL", getsURL());
            params.put("FURL", getfURL());
            params.put("firstName", name);
            params.put("Email", email);
            params.put("Phone", phone);
            return params;
        }
        public String getAmount(){
            return amount;
        }
    }

    /**
     * The variant used by onCreate; it returns the live key and salt.
     */
    private static class LiveParameter extends Parameter {

        public LiveParameter(String phone, String email, String name, String userId,String orderId,float amount,String productinfo) {
            super(phone, email, name, userId, orderId, amount,productinfo);
        }

        @Override
        protected String getKey() {
            return "YOUR_PAYU_LIVE_KEY";
        }

        @Override
        protected String getSalt() {
            return "YOUR_PAYU_LIVE_SALT";
        }
    }

    /**
     * Same fields as LiveParameter, but with its own key and salt.
     */
    private static class TestParameter extends Parameter {

        public TestParameter(String phone,String email,String name,String userId,String orderId,float amount,String productinfo) {
            super(phone,email,name,userId,orderId,amount,productinfo);
        }

        @Override
        protected String getKey() {
            return "YOUR_PAYU_TEST_KEY";
        }

        @Override
        protected String getSalt() {
            return "YOUR_PAYU_TEST_SALT";
        }

    }
}
