// Stand-in for the Paytm payment gateway SDK (a billing service, not rebuilt here). It answers
// every transaction unpaid, through onTransactionFailure, unless a test's own call to setPaying
// made it pay; then onTransactionSuccess. The answer holds RESPMSG, TXNID, BANKTXNID and
// TXNAMOUNT (the order's TXN_AMOUNT).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static boolean paying = false;
    private static int transactions = 0;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** For tests only: whether the following transactions are paid. */
    public static void setPaying(boolean paying) {
        PaytmPGService.paying = paying;
    }

    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParameters,
                                        final PaytmPaymentTransactionCallback callback) {
        transactions++;
        final Bundle response = new Bundle();
        response.putString("RESPMSG", paying ? "Txn Successful." : "Declined");
        response.putString("TXNID", "PTM" + transactions);
        response.putString("BANKTXNID", paying ? "BANK" + transactions : "");
        response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        final boolean paid = paying;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure(response.getString("RESPMSG"), response);
                }
            }
        });
    }
}
