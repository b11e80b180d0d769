/*
 * Starts the EBS payment at once in onCreate. It passes the order id, the e-mail and phone extras
 * and the cart's grand total to EBSGateway.pay. It then copies the gateway's response fields into
 * an intent and opens PaymentDoneActivity for a result. When that screen returns, this one
 * finishes, so going back skips it.
 */
package com.selnozo.kgd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ebs.EBSGateway;

/**
 * Card and net banking payment through EBS: the gateway gets the order and its answer is shown by
 * PaymentDoneActivity.
 */
public class EBSPaymentGatewayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.getInstance().sendTracker("EBS", this);

        String orderId = getIntent().getStringExtra("orderId");
        // The amount comes from the shared Cart, not from the intent, so the cart must still hold
        // the order being paid.
        Bundle response = EBSGateway.pay(orderId, Cart.getInstance().getGrandTotal(), getIntent().getStringExtra("email"), getIntent().getStringExtra("phone"));
        Intent intent = new Intent(this, PaymentDoneActivity.class);
        intent.putExtra("RESPMSG", response.getString("RESPMSG"));
        intent.putExtra("PAYMENTID", response.getString("PAYMENTID"));
        intent.putExtra("TXNID", response.getString("TXNID"));
        intent.putExtra("ORDERID", orderId);
        intent.putExtra("TXNAMOUNT", response.getString("TXNAMOUNT"));
        intent.putExtra("Deal Type", "Paid Deal");
        // 26523 ties the result to this launch; onActivityResult finishes only for that code.
        startActivityForResult(intent, 26523);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 26523) {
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
