/*
 * Parceler-style wrapper that carries a SmartCard through an Android Parcel. The parcel holds an
 * int marker, -1 for a null card and 1 otherwise, followed by the card's fields written one by one
 * through its getters. Reading builds a fresh SmartCard and fills it through its setters in the
 * same order. Android uses CREATOR to rebuild the wrapper, and getParcel hands the card back.
 */
package com.quatelin.payment.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SmartCard$$Parcelable implements Parcelable, ParcelWrapper<com.quatelin.payment.models.SmartCard> {
    /**
     * May be null; in that case the -1 marker alone is written.
     */
    private com.quatelin.payment.models.SmartCard smartCard$$0;

    public SmartCard$$Parcelable(com.quatelin.payment.models.SmartCard smartCard$$2) {
        smartCard$$0 = smartCard$$2;
    }

    public SmartCard$$Parcelable(Parcel parcel$$1) {
        // Any marker other than -1 means a card follows, so a parcel built elsewhere must use the
        // same marker and field layout.
        smartCard$$0 = parcel$$1.readInt() == -1 ? null : readcom_routematch_payment_models_SmartCard(parcel$$1);
    }

    @Override
    public void writeToParcel(Parcel parcel$$17, int flags) {
        if (smartCard$$0 == null) {
            parcel$$17.writeInt(-1);
        } else {
            parcel$$17.writeInt(1);
            writecom_routematch_payment_models_SmartCard(smartCard$$0, parcel$$17, flags);
        }
    }

    /**
     * Must match the writer below field for field, including the long userId and int status.
     * Reordering or adding a field on only one side shifts every later read.
     */
    private com.quatelin.payment.models.SmartCard readcom_routematch_payment_models_SmartCard(Parcel parcel$$3) {
        com.quatelin.payment.models.SmartCard smartCard$$1;
        smartCard$$1 = new com.quatelin.payment.models.SmartCard();
        smartCard$$1.setKeyA(parcel$$3.readString());
        smartCard$$1.setKeyB(parcel$$3.readString());
        smartCard$$1.setCountry(parcel$$3.readString());
        smartCard$$1.setAccessCode(parcel$$3.readString());
        smartCard$$1.setDescription(parcel$$3.readString());
        smartCard$$1.setId(parcel$$3.readString());
        smartCard$$1.setSecret(parcel$$3.readString());
        smartCard$$1.setType(parcel$$3.readString());
        smartCard$$1.setUserId(parcel$$3.readLong());
        smartCard$$1.setIv(parcel$$3.readString());
        smartCard$$1.setStatus(parcel$$3.readInt());
        return smartCard$$1;
    }

    private void writecom_routematch_payment_models_SmartCard(com.quatelin.payment.models.SmartCard sp$$0, Parcel parcel$$2, int flags$$0) {
        parcel$$2.writeString(sp$$0.getKeyA());
        parcel$$2.writeString(sp$$0.getKeyB());
        parcel$$2.writeString(sp$$0.getCountry());
        parcel$$2.writeString(sp$$0.getAccessCode());
        parcel$$2.writeString(sp$$0.getDescription());
        parcel$$2.writeString(sp$$0.getId());
        parcel$$2.writeString(sp$$0.getSecret());
        parcel$$2.writeString(sp$$0.getType());
        parcel$$2.writeLong(sp$$0.getUserId());
        parcel$$2.writeString(sp$$0.getIv());
        parcel$$2.writeInt(sp$$0.getStatus());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public com.quatelin.payment.models.SmartCard getParcel() {
        return smartCard$$0;
    }

    /**
     * Parcelable requires this public static CREATOR field so that Android can find it by name.
     */
    public static final Creator$$2 CREATOR = new Creator$$2();

    public static final class Creator$$2 implements Parcelable.Creator<SmartCard$$Parcelable> {
        @Override
        public SmartCard$$Parcelable createFromParcel(Parcel parcel$$4) {
            return new SmartCard$$Parcelable(parcel$$4);
        }

        @Override
        public SmartCard$$Parcelable[] newArray(int size) {
            return new SmartCard$$Parcelable[size];
        }
    }
}
