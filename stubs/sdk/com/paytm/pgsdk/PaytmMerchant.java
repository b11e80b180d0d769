// Stand-in for the Paytm SDK's merchant (a billing service, not rebuilt here): its checksum
// URLs, which the stand-in does not call.
package com.paytm.pgsdk;

public class PaytmMerchant {
    private final String checksumGenerationURL;
    private final String checksumValidationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumValidationURL = checksumValidationURL;
    }
}
