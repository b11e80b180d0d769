/*
 * Carries one deal's fields between the lists and the detail screen. DealsAdapter reads them to
 * fill a row and sends cntId as the "id" extra to DealDetailActivity. The detail screen builds one
 * from its own response with an empty shortDesc and distance.
 */
package com.selnozo.kgd;

/**
 * One deal as the deals lists show it. Discount, price and distance stay the server's text.
 */
public class DealSummary {
    /**
     * The deal's server id, sent to the detail screen as an int extra.
     */
    private int cntId;
    private String dealsName;
    private String location;
    private String discount;
    private String dealsImage;
    private String shortDesc;
    private String kgPrice;
    /**
     * Empty when the source gives no distance, in which case the row shows nothing for it.
     */
    private String distance;

    public DealSummary(int cntId, String dealsName, String location, String discount, String dealsImage, String shortDesc, String kgPrice, String distance) {
        this.cntId = cntId;
        this.dealsName = dealsName;
        this.location = location;
        this.discount = discount;
        this.dealsImage = dealsImage;
        this.shortDesc = shortDesc;
        this.kgPrice = kgPrice;
        this.distance = distance;
    }

    public int getCntId() {
        return cntId;
    }

    public String getDealsName() {
        return dealsName;
    }

    public String getLocation() {
        return location;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDealsImage() {
        return dealsImage;
    }

    public String getKgPrice() {
        return kgPrice;
    }

    public String getDistance() {
        return distance;
    }
}
