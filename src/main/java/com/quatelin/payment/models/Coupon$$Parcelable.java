/*
 * Wraps a Coupon so it can travel in an Android Parcel and be unwrapped again through getParcel.
 * writeToParcel writes a presence flag and then the coupon's fields. The Parcel constructor,
 * reached through CREATOR, reads the flag and then the same fields back in the same sequence.
 */
package com.quatelin.payment.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import org.parceler.ParcelWrapper;

public class Coupon$$Parcelable implements Parcelable, ParcelWrapper<Coupon> {
  private Coupon coupon;
  public Coupon$$Parcelable(Coupon coupon) {
    this.coupon = coupon;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // -1 marks a null coupon
    if (coupon == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(1);
      writeCoupon(coupon, dest, flags);
    }
  }

  /**
   * Reads fields in exactly the order writeCoupon writes them; a Parcel carries no field names, so
   * reordering or adding a field on only one side shifts every later read.
   */
  private Coupon readCoupon(Parcel source) {
    Coupon coupon = new Coupon();
    coupon.setSelectedCount(source.readInt());
    coupon.setTotal(source.readDouble());
    coupon.setAmount(source.readInt());
    coupon.setPrice((BigDecimal) source.readSerializable());
    coupon.setValid_to((Date) source.readSerializable());
    coupon.setName(source.readString());
    coupon.setCount(source.readInt());
    coupon.setValid_from((Date) source.readSerializable());
    coupon.setId(source.readLong());
    coupon.setValue(source.readInt());

    return coupon;
  }

  private void writeCoupon(Coupon coupon, Parcel dest, int flags) {
    dest.writeInt(coupon.getSelectedCount());
    dest.writeDouble(coupon.getTotal());
    dest.writeInt(coupon.getAmount());
    dest.writeSerializable(coupon.getPrice());
    dest.writeSerializable(coupon.getValid_to());
    dest.writeString(coupon.getName());
    dest.writeInt(coupon.getCount());
    dest.writeSerializable(coupon.getValid_from());
    dest.writeLong(coupon.getId());
    dest.writeInt(coupon.getValue());
  }
  public Coupon$$Parcelable(Parcel in) {
    // Any flag other than -1, including the 1 written for a present coupon, leads to reading the
    // fields.
    this.coupon = in.readInt() == -1 ? null : readCoupon(in);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android looks up this static field named CREATOR to rebuild the wrapper from a Parcel.
   */
  public static final Creator$$3 CREATOR = new Creator$$3();

  public static final class Creator$$3 implements Parcelable.Creator<Coupon$$Parcelable> {
    @Override
    public Coupon$$Parcelable createFromParcel(Parcel in) {
      return new Coupon$$Parcelable(in);
    }

    @Override
    public Coupon$$Parcelable[] newArray(int size) {
      return new Coupon$$Parcelable[size];
    }
  }

  @Override
  public Coupon getParcel() {
    return coupon;
  }
}
