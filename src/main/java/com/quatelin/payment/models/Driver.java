/*
 * Holds one driver's login session as a Realm record that Gson fills from a JSON login response,
 * with each SerializedName mapping a server key onto a field. The id is both the Realm primary key
 * and the value of the "onBoardDeviceUserName" key. The three-argument constructor opens a local
 * session, and the remaining methods read and write single fields.
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Login response class
 */
public class Driver extends RealmObject {

    /**
     * As primary key, at most one stored Driver exists per id, so saving another record with the
     * same id affects that same row.
     */
    @PrimaryKey
    @SerializedName("onBoardDeviceUserName")
    private Long id;
    /**
     * Has no SerializedName, so Gson matches it only by its own field name.
     */
    private boolean isLoggedIn;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("agency")
    private String agencyDesignator;
    @SerializedName("id_token")
    private String authToken;
    /**
     * Set to the current time by the three-argument constructor; the no-argument constructor used
     * by Gson and Realm leaves it null.
     */
    private Date loginDate;
    /**
     * Stays null until setLogoutDate is called.
     */
    private Date logoutDate;
    private String driverEmail;
    private boolean status;

    @SerializedName("driverPassword")
    private String password;

    public Driver(){}

    /**
     * Records a fresh login: the driver is marked logged in, status starts false and loginDate is
     * the moment of construction, while userType, authToken and driverEmail stay null.
     */
    public Driver(String agencyDesignator, Long id, String password){
        this.agencyDesignator = agencyDesignator;
        this.id = id ;
        this.password = password;
        this.isLoggedIn = true;
        this.status = false;
        this.loginDate = new Date();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAgencyDesignator() {
        return agencyDesignator;
    }

    public void setAgencyDesignator(String agencyDesignator) {
        this.agencyDesignator = agencyDesignator;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Date loginDate) {
        this.loginDate = loginDate;
    }

    public Date getLogoutDate() {
        return logoutDate;
    }

    public void setLogoutDate(Date logoutDate) {
        this.logoutDate = logoutDate;
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLoggedIn() {
        return this.isLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDriverEmail() {
        return this.driverEmail;
    }

    public void setDriverEmail(String driverEmail) {
        this.driverEmail = driverEmail;
    }
}
