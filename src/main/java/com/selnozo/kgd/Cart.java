/*
 * A single shopping cart, held in a static field, for one deal with its sub-deals, a quantity, an
 * optional promo code and wallet use. createInstance replaces any earlier cart, getInstance
 * returns null before the first createInstance or after clear(), and the total methods build on
 * each other: getPrice, then getPromoAmount, then getPaidByWallet, then getGrandTotal.
 */
package com.selnozo.kgd;

import java.util.ArrayList;

public class Cart {
    private static Cart cart;
    private String dealId;
    private String dealAddress;
    private String dealName;
    private String dealDescription;
    private int dealPrice;
    private int quantity;
    private PromoCode promoCode;
    private ArrayList<SubDeal> subDeals;


    /**
     * Quantity starts at 1; no promo code is set.
     */
    private Cart(String dealId,String dealName,int dealPrice,String dealAddress,String dealDescription,ArrayList<SubDeal> subDeals) {
        this.dealAddress = dealAddress;
        this.dealId = dealId;
        this.dealName = dealName;
        this.dealPrice = dealPrice;
        this.dealDescription = dealDescription;
        this.subDeals = subDeals;
        quantity = 1;
    }

    public static Cart createInstance(String dealId,String dealName,int dealPrice,String dealAd,String dealDes,ArrayList<SubDeal> subDeals) {
        cart = new Cart(dealId,dealName,dealPrice,dealAd,dealDes,subDeals);
        return cart;
    }
    public static Cart getInstance() {
        return cart;
    }
    public static void clear() {cart = null;}

    public int getDealPrice() {
        return dealPrice;
    }

    public String getDealId() {
        return dealId;
    }

    public String getDealName() {
        return dealName;
    }

    public String getDealAddress() {
        return dealAddress;
    }

    public String getDealDescription() {
        return dealDescription;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(PromoCode promoCode) {
        this.promoCode = promoCode;
    }
    public void setQuantity(int quan) {
        this.quantity = quan;
    }
    public int getQuantity() {
        return quantity;
    }

    /**
     * A sub-deal whose price text does not parse as an integer is skipped. The return uses the
     * cart's own quantity field, since the loop's local quantity is out of scope there. Example:
     * deal price 200, quantity 2, and one sub-deal priced "50" with quantity 3 gives 400 + 150 =
     * 550.
     */
    public int getPrice(){
        int price = 0;
        for(SubDeal s : subDeals){
            int quantity,subDealPrice;
            try {
                quantity = s.getQuantity();
                subDealPrice = Integer.parseInt(s.getPrice());
                price += quantity * subDealPrice;
            }catch (Exception e){}
        }

        return (dealPrice*quantity+price);
    }
    public float getPromoAmount(){
        // With no promo code the discount is 0; otherwise it is a percentage of getPrice(). For
        // example, 10 on a price of 550 gives 55.
        return promoCode==null?0f:(getPrice()*promoCode.getDiscount()/100);
    }
    public float getPaidByWallet(){
        User user = User.getUser();
        String amount;
        float amt;
        if (user != null)
            amount = user.getWalletBalance();
        else
            return 0f;

        // A balance of "-1", "0" or an empty string means no wallet payment.
        if (amount.equals("-1") | amount.equals("0") | amount.isEmpty())
            return 0f;

        try {
            amt = Float.parseFloat(amount);
            // Caps the wallet payment at the amount due after the promo. With a price of 550, a
            // promo of 55 and a balance of 600, it pays 495.
            if (amt >= (getPrice()- getPromoAmount()))
                amt = (getPrice()- getPromoAmount());

        }catch (NumberFormatException e){
            e.printStackTrace();
            amt = 0f;
        }
       return amt;
    }
    public float getGrandTotal(){
        // Example: 550 - 55 - 495 = 0, so a large enough wallet balance brings the total down to
        // zero but not below.
        return (getPrice()-getPromoAmount()-getPaidByWallet());
    }

    public ArrayList<SubDeal> getSubDeals() {
        return subDeals;
    }
}
