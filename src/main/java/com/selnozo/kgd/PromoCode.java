package com.selnozo.kgd;

import java.util.ArrayList;

/**
 * A promo code with its discount in percent. The list of all codes is kept once it is loaded.
 */
public class PromoCode {
    private static ArrayList<PromoCode> promoCodes;
    private int id;
    private String code;
    private int discount;

    public PromoCode(int id, String code, int discount) {
        this.id = id;
        this.code = code;
        this.discount = discount;
    }

    public static ArrayList<PromoCode> getPromoCodes() {
        return promoCodes;
    }

    public static void setPromoCodes(ArrayList<PromoCode> promoCodes) {
        PromoCode.promoCodes = promoCodes;
    }

    public String getCode() {
        return code;
    }

    public int getDiscount() {
        return discount;
    }
}
