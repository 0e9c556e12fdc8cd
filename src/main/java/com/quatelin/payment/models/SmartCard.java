/*
 * Card record stored in Realm, with userId as the primary key, so there is one record per user.
 * Gson maps it from JSON using the snake_case names on the annotated fields and the plain field
 * names on the rest. The @Parcel annotation tells Parceler to copy it through its bean getters and
 * setters, also when the instance is a SmartCardRealmProxy; SmartCard$$Parcelable depends on this.
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.SmartCardRealmProxy;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

@Parcel(analyze = SmartCard.class, implementations = SmartCardRealmProxy.class, value = Parcel.Serialization.BEAN)
public class SmartCard extends RealmObject {

    /**
     * Filled from the JSON key cardid; it is not the primary key, so Realm does not enforce that
     * it is unique.
     */
    @SerializedName("cardid") private String id;

    /**
     * As the primary key, a second card with the same user id either updates the stored row or
     * clashes with it, depending on whether it is written with copyToRealmOrUpdate or copyToRealm.
     */
    @SerializedName("user_id") @PrimaryKey private long userId;

    private String iv;
    @SerializedName("key_a") private String keyA;
    @SerializedName("key_b") private String keyB;
    @SerializedName("access_code") private String accessCode;
    private String secret;
    private String type;
    private String description;
    private String country;
    /**
     * A plain int, so it is 0 when never set.
     */
    private int status;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getIv() {
        return iv;
    }

    public String getKeyA() {
        return keyA;
    }

    public String getSecret() {
        return secret;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeyA(String keyA) {
        this.keyA = keyA;
    }

    public String getKeyB() {
        return keyB;
    }

    public void setKeyB(String keyB) {
        this.keyB = keyB;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
