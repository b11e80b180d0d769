/*
 * Offers payment methods for an order and opens the chosen payment screen, passing on the order
 * id, email and phone read from this activity's intent. Card and net banking share one listener
 * and open the same gateway screen, while the two other options each open their own screen. Every
 * launch uses request code 12, and any result for it closes this screen too.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

public class ChoosePaymentMethodActivity extends AppCompatActivity {

    private Activity activity = this;
    /**
     * Read once in onCreate; the listeners below read the same extra straight from the intent when
     * clicked.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_method);

        Utility.getInstance().sendTracker("Choose Payment Method", activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderId = getIntent().getStringExtra("orderId");

        // Shared by both EBS views, so card and net banking lead to the identical screen with
        // identical extras.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openEBS = new Intent(activity, EBSPaymentGatewayActivity.class);
                openEBS.putExtra("orderId", getIntent().getStringExtra("orderId"));
                openEBS.putExtra("email", getIntent().getStringExtra("email"));
                openEBS.putExtra("phone", getIntent().getStringExtra("phone"));
                startActivityForResult(openEBS, 12);
            }
        };

        findViewById(R.id.ebs_card).setOnClickListener(onClickListener);
        findViewById(R.id.ebs_net).setOnClickListener(onClickListener);
        findViewById(R.id.paytm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openPaytm = new Intent(activity, PaytmActivity.class);
                openPaytm.putExtra("orderId", getIntent().getStringExtra("orderId"));
                openPaytm.putExtra("email", getIntent().getStringExtra("email"));
                openPaytm.putExtra("phone", getIntent().getStringExtra("phone"));
                startActivityForResult(openPaytm, 12);
            }
        });
        findViewById(R.id.payumoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openPayUMoney = new Intent(activity, PayUMoneyActivity.class);
                openPayUMoney.putExtra("orderId", getIntent().getStringExtra("orderId"));
                openPayUMoney.putExtra("email", getIntent().getStringExtra("email"));
                openPayUMoney.putExtra("phone", getIntent().getStringExtra("phone"));
                startActivityForResult(openPayUMoney, 12);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the payment screen returns, including a cancel, this screen finishes as well.
        if(requestCode == 12) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
