/*
 * Describes a line item with a name, an integer amount and a BigDecimal total charge. Realm stores
 * the name and amount, and Parceler handles it as a bean, with Extra$$Parcelable moving all three
 * fields across a Parcel.
 */
package com.quatelin.payment.models;

import io.realm.ExtraRealmProxy;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.math.BigDecimal;

import org.parceler.Parcel;

/**
 * Listing ExtraRealmProxy lets Parceler treat Realm-managed instances as plain Extra beans.
 */
@Parcel(value = Parcel.Serialization.BEAN, analyze = {Extra.class}, implementations = {ExtraRealmProxy.class})
public class Extra extends RealmObject{
    private String itemName;
    private int amount;

    // Realm does not persist this field, so a total charge is lost once the object goes through
    // the database.
    @Ignore
    private BigDecimal totalCharge;

    public Extra(){};

    public Extra(String name, int amount, BigDecimal totalCharge){
        this.itemName = name;
        this.amount = amount;
        this.totalCharge = totalCharge;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public BigDecimal getTotalCharge() {
        return this.totalCharge;
    }

    public void setTotalCharge(BigDecimal totalCharge) {
        this.totalCharge = totalCharge;
    }
}
