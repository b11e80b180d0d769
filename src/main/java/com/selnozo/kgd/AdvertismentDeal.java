/*
 * An advertisement that stores the id of a deal along with the id and image path kept by
 * Advertisment.
 */
package com.selnozo.kgd;

public class AdvertismentDeal extends Advertisment {
    private int dealId;

    public AdvertismentDeal(int id, String imagePath, int dealId) {
        super(id, imagePath);
        this.dealId = dealId;
    }

    public int getDealId() {
        return dealId;
    }
}
