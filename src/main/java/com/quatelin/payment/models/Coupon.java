/*
 * Holds one coupon as a Realm record that Gson can fill from JSON and that Parceler can pass along
 * through its getters and setters. The id is the Realm primary key, and the JSON key display_name
 * fills name. price is marked @Ignore, so Realm does not store it, although the parcel wrapper
 * still carries it.
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;

import io.realm.CouponRealmProxy;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.math.BigDecimal;
import java.util.Date;

import org.parceler.Parcel;

/**
 * BEAN serialization makes Parceler use the getters and setters, and listing the Realm proxy class
 * lets proxied instances be handled as Coupon.
 */
@Parcel(analyze = Coupon.class, implementations = CouponRealmProxy.class, value = Parcel.Serialization.BEAN)
public class Coupon extends RealmObject {
  @PrimaryKey
  private long id;
  @SerializedName("display_name")
  private String name;
  @Ignore
  private BigDecimal price;
  private int count;
  /**
   * CouponSelectionEvent.removeCoupon uses this count to decide whether the coupon stays in the
   * selection: at zero it is removed.
   */
  private int selectedCount;
  private double total;
  private int value;
  private Date valid_from, valid_to;
  private int amount;
  public Coupon() {}
  /**
   * Leaves count, amount, price and both dates at their defaults, which are zero or null.
   */
  public Coupon(long id, String name, int selectedCount, int value, double total) {
    this.id = id;
    this.name = name;
    this.selectedCount = selectedCount;
    this.value = value;
    this.total = total;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getId() {
    return this.id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public BigDecimal getPrice() {
    return this.price;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return this.count;
  }

  public double getTotal() {
    return this.total;
  }

  public void setTotal(double total) {
    this.total = total;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public Date getValid_from() {
    return valid_from;
  }

  public void setValid_from(Date valid_from) {
    this.valid_from = valid_from;
  }

  public Date getValid_to() {
    return valid_to;
  }

  public void setValid_to(Date valid_to) {
    this.valid_to = valid_to;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount_left) {
    this.amount = amount_left;
  }

  public int getSelectedCount() {
    return selectedCount;
  }

  public void setSelectedCount(int selectedCount) {
    this.selectedCount = selectedCount;
  }
}
