/*
 * Realm record holding only a trip's id and date, keyed on tripId; Gson reads the date from the
 * JSON key "date".
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * TripManifest contains only trip 'identifiers' tripId and tripDate
 */
public class TripManifest extends RealmObject{

    @PrimaryKey
    @SerializedName("tripId")
    String tripId;

    @SerializedName("date")
    String tripDate;

    public TripManifest() {
    }

    /**
     * Takes the date first and the id second, the reverse of the field order.
     */
    public TripManifest(String date, String tripId) {
        this.tripDate = date;
        this.tripId = tripId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }
}
