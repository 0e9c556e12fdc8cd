/*
 * Carries an Extra through an Android Parcel. The writer puts an int marker first, -1 for a null
 * Extra and 1 otherwise, and then itemName, amount and totalCharge. readExtra pulls the same
 * values back in the same order, so writeExtra and readExtra must change together.
 */
package com.quatelin.payment.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.parceler.ParcelWrapper;

public class Extra$$Parcelable implements Parcelable, ParcelWrapper<Extra> {
    private Extra extra;

    public Extra$$Parcelable(Parcel p){
        // The marker is read before any field; -1 yields a wrapper whose Extra is null, and any
        // other value means the fields follow.
        extra = p.readInt() ==  -1 ? null : readExtra(p);
    }

    public Extra$$Parcelable(Extra x){
        this.extra = x;
    }


    @Override
    public Extra getParcel() {
        return this.extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(extra == null){
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeExtra(extra, dest, flags);
        }
    }

    private Extra readExtra(Parcel source){
        Extra extra = new Extra();
        extra.setItemName(source.readString());
        extra.setAmount(source.readInt());
        // Parcel has no BigDecimal writer, so the total travels as a Serializable and is cast back
        // here.
        extra.setTotalCharge((BigDecimal) source.readSerializable());
        return extra;
    }

    private void writeExtra(Extra extra, Parcel source,int flags){
        source.writeString(extra.getItemName());
        source.writeInt(extra.getAmount());
        source.writeSerializable(extra.getTotalCharge());
    }

    public static final class Creator implements Parcelable.Creator<Extra$$Parcelable> {

        @Override
        public Extra$$Parcelable createFromParcel(Parcel source) {
            return new Extra$$Parcelable(source);
        }

        @Override
        public Extra$$Parcelable[] newArray(int size) {
            return new Extra$$Parcelable[size];
        }
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild wrappers from a Parcel.
     */
    public static final Creator CREATOR = new Creator();
}
