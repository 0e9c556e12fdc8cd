package com.quatelin.payment.models;

/**
 * One extra the rider can add to the fare, with its price and how many are chosen.
 */
public class ExtraSelection {

    private String itemName;
    private String price;
    private int amount;

    public ExtraSelection(String itemName, String price, int amount) {
        this.itemName = itemName;
        this.price = price;
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
