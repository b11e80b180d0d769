package com.selnozo.kgd;

import java.io.Serializable;

/**
 * An item that can be added to a deal; Serializable so the chosen ones travel to the cart in an
 * intent. The price is kept as the server's text.
 */
public class SubDeal implements Serializable {
    private int id;
    private String name;
    private String price;
    private int quantity = 0;

    public SubDeal(int id, String name, String price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
