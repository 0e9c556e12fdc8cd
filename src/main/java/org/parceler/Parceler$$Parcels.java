/*
 * Tells Parceler which ParcelableFactory wraps each model. The constructor builds one factory per
 * model and registers it under both the model class and that model's Realm proxy class; get then
 * hands the finished map to Parceler's lookup. Each factory wraps its input in a new $$Parcelable
 * on every call.
 */
package org.parceler;

import android.os.Parcelable;

import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.Coupon$$Parcelable;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Customer$$Parcelable;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Extra$$Parcelable;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.models.Reason$$Parcelable;
import com.quatelin.payment.models.SmartCard;
import com.quatelin.payment.models.SmartCard$$Parcelable;

import io.realm.CouponRealmProxy;
import io.realm.CustomerRealmProxy;
import io.realm.ExtraRealmProxy;
import io.realm.ReasonRealmProxy;
import io.realm.SmartCardRealmProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The repository Parceler's processor generates: each @Parcel model, and each class named in its
 * implementations, maps to the model's $$Parcelable.
 */
public class Parceler$$Parcels implements Repository<Parcels.ParcelableFactory> {

    /**
     * Keyed by exact class, so a subclass that is not listed here has no entry of its own.
     */
    private final Map<Class, Parcels.ParcelableFactory> map = new HashMap<>();

    /**
     * Only Coupon, Customer, Extra, Reason and SmartCard get factories here.
     */
    public Parceler$$Parcels() {
        Parcels.ParcelableFactory<Coupon> coupon = new Parcels.ParcelableFactory<Coupon>() {
            @Override
            public Parcelable buildParcelable(Coupon input) {
                return new Coupon$$Parcelable(input);
            }
        };
        Parcels.ParcelableFactory<Customer> customer = new Parcels.ParcelableFactory<Customer>() {
            @Override
            public Parcelable buildParcelable(Customer input) {
                return new Customer$$Parcelable(input);
            }
        };
        Parcels.ParcelableFactory<Extra> extra = new Parcels.ParcelableFactory<Extra>() {
            @Override
            public Parcelable buildParcelable(Extra input) {
                return new Extra$$Parcelable(input);
            }
        };
        Parcels.ParcelableFactory<Reason> reason = new Parcels.ParcelableFactory<Reason>() {
            @Override
            public Parcelable buildParcelable(Reason input) {
                return new Reason$$Parcelable(input);
            }
        };
        Parcels.ParcelableFactory<SmartCard> smartCard = new Parcels.ParcelableFactory<SmartCard>() {
            @Override
            public Parcelable buildParcelable(SmartCard input) {
                return new SmartCard$$Parcelable(input);
            }
        };
        // Each model is registered twice with the same factory. A managed object read from Realm
        // has the proxy as its runtime class, so a lookup by runtime class finds a factory whether
        // the object is the plain model or its proxy.
        map.put(Coupon.class, coupon);
        map.put(CouponRealmProxy.class, coupon);
        map.put(Customer.class, customer);
        map.put(CustomerRealmProxy.class, customer);
        map.put(Extra.class, extra);
        map.put(ExtraRealmProxy.class, extra);
        map.put(Reason.class, reason);
        map.put(ReasonRealmProxy.class, reason);
        map.put(SmartCard.class, smartCard);
        map.put(SmartCardRealmProxy.class, smartCard);
    }

    @Override
    public Map<Class, Parcels.ParcelableFactory> get() {
        // Returns the map itself, not a copy, so a caller that changes it changes this repository.
        return map;
    }
}
