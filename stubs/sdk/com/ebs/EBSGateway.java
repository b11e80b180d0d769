// Stand-in for the EBS card and net banking gateway (a billing service, not rebuilt here). It
// answers every order unpaid unless a test's own call to setPaying made it pay. The answer holds
// RESPMSG ("Paid" or "Declined"), PAYMENTID, TXNID and TXNAMOUNT.
package com.ebs;

import android.os.Bundle;
import android.util.Log;

public class EBSGateway {
    private static boolean paying = false;
    private static int payments = 0;

    /** For tests only: whether the following payments are paid. */
    public static void setPaying(boolean paying) {
        EBSGateway.paying = paying;
    }

    public static Bundle pay(String orderId, float amount, String email, String phone) {
        payments++;
        Log.i("EBS", "order " + orderId + " of " + amount + " for " + email + ", " + phone);
        Bundle response = new Bundle();
        response.putString("RESPMSG", paying ? "Paid" : "Declined");
        response.putString("PAYMENTID", paying ? "EBS" + payments : "");
        response.putString("TXNID", "EBSTXN" + payments);
        response.putString("TXNAMOUNT", Float.toString(amount));
        return response;
    }
}
