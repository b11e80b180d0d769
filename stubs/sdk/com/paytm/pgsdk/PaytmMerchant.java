// Stand-in for the Paytm SDK's merchant (a billing service, not rebuilt here): it takes the
// checksum URLs, which the stand-in does not call.
package com.paytm.pgsdk;

public class PaytmMerchant {

    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
    }
}
