// Stand-in for the PayUMoney payment SDK (a billing service, not rebuilt here). It answers the
// activity's request 3 with RESULT_CANCELED, or RESULT_OK where a test's own call to setPaying made
// it pay, and a result intent holding "paymentId" and "txnId" (the TxnId parameter).
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Session {
    private static boolean paying = false;
    private static int payments = 0;

    /** For tests only: whether the following payments are paid. */
    public static void setPaying(boolean paying) {
        Session.paying = paying;
    }

    public static void startPaymentProcess(final Activity activity, HashMap<String, String> params) {
        payments++;
        final int resultCode = paying ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = new Intent().putExtra("paymentId", paying ? "PAYU" + payments : "").putExtra("txnId", params.get("TxnId"));
        // The SDK's own screen returns the result the way any started activity does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, 3, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
