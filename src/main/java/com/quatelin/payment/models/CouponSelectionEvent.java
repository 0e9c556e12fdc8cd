/*
 * Keeps the chosen coupons keyed by name in the order they were first added, and sums their totals
 * as a BigDecimal.
 */
package com.quatelin.payment.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CouponSelectionEvent {
  private ArrayList<Coupon> couponList;
  /**
   * Because entries are keyed by name, adding a coupon with an existing name replaces the earlier
   * one but keeps its position.
   */
  private LinkedHashMap<String, Coupon> couponHM = new LinkedHashMap<>();
  public ArrayList<Coupon> getCouponList() {
    couponList = new ArrayList<Coupon>(couponHM.values());
    return couponList;
  }
  public boolean exists(String itemName) {
    return couponHM.containsKey(itemName);
  }
  public void addCoupon(Coupon item) {
    couponHM.put(item.getName(), item);
  }
  public void removeCoupon(Coupon item) {
    // At a count of zero the coupon leaves the map; otherwise it is stored again.
    if (item.getSelectedCount() == 0) {
      couponHM.remove(item.getName());
    } else {
      addCoupon(item);
    }
  }
  public BigDecimal getTotal() {
    BigDecimal total = new BigDecimal(0);
    for(Coupon coupon: couponHM.values()) {
      // valueOf takes the double's shortest decimal form, so 0.1 adds as 0.1.
      total = total.add(BigDecimal.valueOf(coupon.getTotal()));
    }
    return total;
  }
}
