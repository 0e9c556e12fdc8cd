/*
 * Carries a Reason through an Android Parcel. An int marker of -1 for null or 1 for present comes
 * first, and the same scheme wraps the nullable active and id fields. The order is the text, then
 * active, then id. For example, text "x", active false and id 7 are written as "x", 1, 0, 1, 7L.
 */
package com.quatelin.payment.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Reason$$Parcelable implements Parcelable, ParcelWrapper<Reason>{
    private Reason reason;

    public Reason$$Parcelable(Parcel p){
        reason = p.readInt() ==  -1 ? null : readReason(p);
    }

    public Reason$$Parcelable(Reason r){
        this.reason = r;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(reason == null){
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeReason(reason, dest, flags);
        }
    }

    private Reason readReason(Parcel source){
        Reason reason = new Reason();
        reason.setReason(source.readString());

        // This marker tells whether an active value follows; only its sign is checked.
        int boolInt = source.readInt();
        // A negative marker means null and no value follows; otherwise the next int is read, where
        // 1 gives true and any other value gives false.
        Boolean aBoolean = boolInt < 0 ? null : source.readInt() == 1;
        reason.setActive(aBoolean);

        int longInt = source.readInt();
        // The id uses the same scheme, with a long after the marker.
        Long aLong = longInt < 0 ? null : source.readLong();
        reason.setId(aLong);
        return reason;
    }

    private void writeReason(Reason reason, Parcel source,int flags){
        source.writeString(reason.getReason());
        // Unboxing a null Boolean would throw, so null is written as -1 with no value.
        if(reason.getActive() == null){
            source.writeInt(-1);
        } else {
            source.writeInt(1);
            source.writeInt(reason.getActive() ? 1 : 0);
        }

        // A null id is handled the same way, which readReason turns back into null.
        if(reason.getId() == null){
            source.writeInt(-1);
        } else {
            source.writeInt(1);
            source.writeLong(reason.getId());
        }
    }

    @Override
    public Reason getParcel() {
        return reason;
    }

    public static final class Creator implements Parcelable.Creator<Reason$$Parcelable>{
        @Override
        public Reason$$Parcelable createFromParcel(Parcel source) {
            return new Reason$$Parcelable(source);
        }

        @Override
        public Reason$$Parcelable[] newArray(int size) {
            return new Reason$$Parcelable[size];
        }
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels a Reason$$Parcelable.
     */
    public static final Reason$$Parcelable.Creator CREATOR = new Reason$$Parcelable.Creator();
}
