/*
 * Describes a reason record with an id, text and an active flag, filled by Gson from the "reason",
 * "id" and "active" JSON keys and stored by Realm. Parceler treats it as a bean, and
 * Reason$$Parcelable moves its three fields across a Parcel.
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.ReasonRealmProxy;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, analyze = {Reason.class}, implementations = {ReasonRealmProxy.class})
public class Reason extends RealmObject {
    @SerializedName("reason")
    private String reason;
    // As primary key, only one stored Reason exists per id.
    @PrimaryKey
    @SerializedName("id")
    private Long id;
    // This is a boxed Boolean, so it can be null, and Reason$$Parcelable keeps null distinct from
    // false.
    @SerializedName("active")
    private Boolean active;

    public Reason(){}

    public Reason(Long id, String reason, Boolean state){
        this.id = id;
        this.reason = reason;
        this.active = state;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
