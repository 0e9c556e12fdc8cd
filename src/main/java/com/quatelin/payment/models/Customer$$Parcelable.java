/*
 * Carries a Customer across an Android Parcel by writing and reading its fields by hand in a fixed
 * order. Writing starts from the wrapping constructor and writeToParcel, which emits a presence
 * marker and then delegates to writeCustomer and its helpers for coupons, extras and the smart
 * card. Reading goes through CREATOR, the Parcel constructor and readCustomer with the matching
 * read helpers. A Parcel holds no field names, so the writers and readers must consume exactly the
 * same sequence of values. Adding, removing or reordering one field on either side shifts every
 * later read. getParcel hands back the wrapped Customer.
 */
package com.quatelin.payment.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Customer$$Parcelable
    implements Parcelable, ParcelWrapper<com.quatelin.payment.models.Customer>
{

    /**
     * The wrapped Customer; null is a legal value and round-trips as the -1 marker.
     */
    private com.quatelin.payment.models.Customer customer$$0;
    /**
     * Android looks this static field up by name to rebuild the wrapper from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public final static Creator$$0 CREATOR = new Creator$$0();

    /**
     * Reads the leading marker written by writeToParcel: -1 means the customer was null, and any
     * other value means the customer fields follow.
     */
    public Customer$$Parcelable(Parcel parcel$$2)
    {
        com.quatelin.payment.models.Customer customer$$1;
        if(parcel$$2 .readInt() == -1 )
        {
            customer$$1 = null;
        } else
        {
            customer$$1 = readCustomer(parcel$$2);
        }
        customer$$0 = customer$$1;
    }

    /**
     * Wraps the given Customer for writing without copying it, so whatever state it has when
     * writeToParcel runs is what gets written.
     */
    public Customer$$Parcelable(com.quatelin.payment.models.Customer customer$$3)
    {
        customer$$0 = customer$$3;
    }

    /**
     * The 1 or -1 written first here is the marker the Parcel constructor reads back before
     * deciding whether to call readCustomer.
     */
    public void writeToParcel(Parcel parcel$$4, int flags)
    {
        if(customer$$0 == null )
        {
            parcel$$4 .writeInt(-1 );
        } else
        {
            parcel$$4 .writeInt(1 );
            writeCustomer(customer$$0, parcel$$4, flags);
        }
    }

    /**
     * Builds a Customer through its no-argument constructor and then overwrites each field with
     * its setter, in the exact order writeCustomer wrote them. Nullable Long fields arrive as an
     * int marker, followed by a long only when that marker is non-negative. BigDecimal and HashMap
     * fields travel as Java serialized objects and are cast back.
     */
    private com.quatelin.payment.models.Customer readCustomer(Parcel parcel$$5)
    {
        java.util.HashMap hashMap$$0;
        com.quatelin.payment.models.Customer customer$$5;
        java.lang.Long long$$10;
        java.math.BigDecimal bigDecimal$$1;
        java.lang.Long long$$11;
        java.lang.Long long$$4;
        java.lang.Long long$$7;
        java.math.BigDecimal bigDecimal$$4;
        java.math.BigDecimal bigDecimal$$2;
        com.quatelin.payment.models.SmartCard smartCard$$0;
        customer$$5 = new com.quatelin.payment.models.Customer();
        // The first value is the ride reference, matching the first writeString in writeCustomer.
        customer$$5 .setRideReference(parcel$$5 .readString());
        int int$$2;
        int$$2 = parcel$$5 .readInt();
        long$$10 = null;
        // writeCustomer writes 1 before a present Long and -1 for null, so a non-negative marker
        // means a long follows; with -1 no long is read and the field becomes null.
        if(int$$2 >= 0 )
        {
            long$$10 = parcel$$5 .readLong();
        }
        customer$$5 .setRmid(long$$10);
        int int$$3;
        int$$3 = parcel$$5 .readInt();
        long$$11 = null;
        if(int$$3 >= 0 )
        {
            long$$11 = parcel$$5 .readLong();
        }
        customer$$5 .setAgencyDesignator(long$$11);
        Object object$$1;
        // Payments, fare price and total extra price are read as serialized objects in that order,
        // matching three consecutive writeSerializable calls in writeCustomer.
        object$$1 = parcel$$5 .readSerializable();
        hashMap$$0 = (java.util.HashMap)object$$1;
        customer$$5 .setPayments(hashMap$$0);
        java.lang.Object object$$4;
        object$$4 = parcel$$5 .readSerializable();
        bigDecimal$$1 = (java.math.BigDecimal)object$$4;
        customer$$5 .setFarePrice(bigDecimal$$1);
        java.lang.Object object$$13;
        object$$13 = parcel$$5 .readSerializable();
        bigDecimal$$4 = (java.math.BigDecimal)object$$13;
        customer$$5 .setTotalExtraPrice(bigDecimal$$4);
        int int$$5;
        // The boolean travels as an int; only 1 reads as true, and any other value reads as false.
        boolean bln$$0 = false;
        int$$5 = parcel$$5 .readInt();
        if(int$$5 == 1 )
        {
            bln$$0 = true;
        }
        customer$$5 .setRMPayCustomer(bln$$0);
        customer$$5 .setMessage(parcel$$5 .readString());
        int int$$6;
        long$$7 = null;
        int$$6 = parcel$$5 .readInt();
        if(int$$6 >= 0 )
        {
            long$$7 = parcel$$5 .readLong();
        }
        customer$$5 .setUserId(long$$7);
        customer$$5 .setForename(parcel$$5 .readString());
        java.lang.Object object$$2;
        object$$2 = parcel$$5 .readSerializable();
        bigDecimal$$2 = (java.math.BigDecimal)object$$2;
        // getBalance wrote a two-decimal value derived from the stored hundredths, so setBalance
        // restores the same int here; e.g. 12.34 becomes 1234 again.
        customer$$5 .setBalance(bigDecimal$$2);
        int int$$4;
        long$$4 = null;
        int$$4 = parcel$$5 .readInt();
        if(int$$4 >= 0 )
        {
            long$$4 = parcel$$5 .readLong();
        }
        customer$$5 .setDriverId(long$$4);
        customer$$5 .setTripDate(parcel$$5 .readString());
        int int$$7;
        java.util.ArrayList arrayList$$1 = null;
        // A list is written as its size, or -1 for null. A value of -1 leaves the list null, 0
        // gives an empty list, and n reads n coupon entries.
        int$$7 = parcel$$5 .readInt();
        if(int$$7 >= 0 )
        {
            int int$$8;
            arrayList$$1 = new java.util.ArrayList();
            int$$8 = 0;
            for( ; int$$8 < int$$7; int$$8++ )
            {
                com.quatelin.payment.models.Coupon coupon$$0;
                // Each element carries its own -1/1 marker, so a null entry inside the list is
                // kept at its position.
                if(parcel$$5 .readInt() == -1 )
                {
                    coupon$$0 = null;
                } else
                {
                    coupon$$0 = readCoupon(parcel$$5);
                }
                arrayList$$1 .add(coupon$$0);
            }
        }
        customer$$5 .setCouponList(arrayList$$1);
        customer$$5 .setSurname(parcel$$5 .readString());
        // The paid flag is read inline as an int, where 1 means true.
        customer$$5 .setPaid(parcel$$5 .readInt() == 1     );
        int int$$9;
        java.util.ArrayList arrayList$$2 = null;
        int$$9 = parcel$$5 .readInt();
        if(int$$9 >= 0 )
        {
            int int$$10;
            arrayList$$2 = new java.util.ArrayList();
            int$$10 = 0;
            for( ; int$$10 < int$$9; int$$10++ )
            {
                com.quatelin.payment.models.Extra extra$$0;
                if(parcel$$5 .readInt() == -1 )
                {
                    extra$$0 = null;
                } else
                {
                    extra$$0 = readExtra(parcel$$5);
                }
                arrayList$$2 .add(extra$$0);
            }
        }
        customer$$5 .setExtrasList(arrayList$$2);
        // The smart card is a single nullable object with the same -1/1 marker scheme as the whole
        // customer.
        if(parcel$$5 .readInt() == -1 )
        {
            smartCard$$0 = null;
        } else
        {
            smartCard$$0 = readSmartCard(parcel$$5);
        }
        customer$$5 .setSmartCard(smartCard$$0);
        customer$$5 .setSmartCardId(parcel$$5 .readString());
        return customer$$5;
    }

    /**
     * Reads coupon fields in the order writeCoupon wrote them. The price and the two Date bounds
     * come back through serialization and the rest as primitives, so id is never null here.
     */
    private com.quatelin.payment.models.Coupon readCoupon(Parcel parcel$$6)
    {
        java.math.BigDecimal bigDecimal$$8;
        java.util.Date date$$2;
        java.util.Date date$$3;
        com.quatelin.payment.models.Coupon coupon$$1;
        coupon$$1 = new com.quatelin.payment.models.Coupon();
        coupon$$1 .setSelectedCount(parcel$$6 .readInt());
        coupon$$1 .setTotal(parcel$$6 .readDouble());
        coupon$$1 .setAmount(parcel$$6 .readInt());
        java.lang.Object object$$5;
        object$$5 = parcel$$6 .readSerializable();
        bigDecimal$$8 = (java.math.BigDecimal)object$$5;
        coupon$$1 .setPrice(bigDecimal$$8);
        java.lang.Object object$$6;
        object$$6 = parcel$$6 .readSerializable();
        date$$2 = (java.util.Date)object$$6;
        coupon$$1 .setValid_to(date$$2);
        coupon$$1 .setName(parcel$$6 .readString());
        coupon$$1 .setCount(parcel$$6 .readInt());
        java.lang.Object object$$7;
        object$$7 = parcel$$6 .readSerializable();
        date$$3 = (java.util.Date)object$$7;
        coupon$$1 .setValid_from(date$$3);
        coupon$$1 .setId(parcel$$6 .readLong());
        coupon$$1 .setValue(parcel$$6 .readInt());
        return coupon$$1;
    }

    /**
     * Reads an extra as name, amount and serialized total charge, the order used by writeExtra.
     */
    private com.quatelin.payment.models.Extra readExtra(Parcel parcel$$7)
    {
        java.math.BigDecimal bigDecimal$$9;
        com.quatelin.payment.models.Extra extra$$1;
        extra$$1 = new com.quatelin.payment.models.Extra();
        extra$$1 .setItemName(parcel$$7 .readString());
        extra$$1 .setAmount(parcel$$7 .readInt());
        java.lang.Object object$$8;
        object$$8 = parcel$$7 .readSerializable();
        bigDecimal$$9 = (java.math.BigDecimal)object$$8;
        extra$$1 .setTotalCharge(bigDecimal$$9);
        return extra$$1;
    }

    /**
     * Reads eight strings, then the user id as a long, the iv string and the status int, mirroring
     * writeSmartCard field for field.
     */
    private com.quatelin.payment.models.SmartCard readSmartCard(Parcel parcel$$8)
    {
        com.quatelin.payment.models.SmartCard smartCard$$1;
        smartCard$$1 = new com.quatelin.payment.models.SmartCard();
        smartCard$$1 .setKeyA(parcel$$8 .readString());
        smartCard$$1 .setKeyB(parcel$$8 .readString());
        smartCard$$1 .setCountry(parcel$$8 .readString());
        smartCard$$1 .setAccessCode(parcel$$8 .readString());
        smartCard$$1 .setDescription(parcel$$8 .readString());
        smartCard$$1 .setId(parcel$$8 .readString());
        smartCard$$1 .setSecret(parcel$$8 .readString());
        smartCard$$1 .setType(parcel$$8 .readString());
        smartCard$$1 .setUserId(parcel$$8 .readLong());
        smartCard$$1 .setIv(parcel$$8 .readString());
        smartCard$$1 .setStatus(parcel$$8 .readInt());
        return smartCard$$1;
    }

    /**
     * Mirrors readCustomer value for value. Nullable Longs become a marker plus a long, lists
     * become a size or -1 followed by per-element markers, and booleans become 0 or 1. BigDecimal
     * and HashMap fields are written with writeSerializable.
     */
    private void writeCustomer(com.quatelin.payment.models.Customer customer$$6, Parcel parcel$$9, int parcelableFlags)
    {
        int int$$16;
        int int$$13;
        int int$$14;
        int int$$17;
        java.util.ArrayList arrayList$$0;
        parcel$$9 .writeString(customer$$6 .getRideReference());
        // Writes marker 1 followed by the long, or -1 alone; readCustomer only checks whether the
        // marker is non-negative.
        if(customer$$6 .getRmid() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(1 );
            parcel$$9 .writeLong(customer$$6 .getRmid().longValue());
        }
        if(customer$$6 .getAgencyDesignator() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(1 );
            parcel$$9 .writeLong(customer$$6 .getAgencyDesignator().longValue());
        }
        parcel$$9 .writeSerializable(customer$$6 .getPayments());
        parcel$$9 .writeSerializable(customer$$6 .getFarePrice());
        parcel$$9 .writeSerializable(customer$$6 .getTotalExtraPrice());
        int int$$15;
        // isRMPayCustomer is stored as 1 for true and 0 for false.
        boolean bln$$1 = customer$$6 .isRMPayCustomer();
        int$$15 = 0;
        if(bln$$1 == true )
        {
            int$$15 = 1;
        }
        parcel$$9 .writeInt(int$$15);
        parcel$$9 .writeString(customer$$6 .getMessage());
        if(customer$$6 .getUserId() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(1 );
            parcel$$9 .writeLong(customer$$6 .getUserId().longValue());
        }
        parcel$$9 .writeString(customer$$6 .getForename());
        // getBalance derives the value from the stored hundredths, so what is written always has
        // two decimals; e.g. a stored 1234 is written as 12.34.
        parcel$$9 .writeSerializable(customer$$6 .getBalance());
        if(customer$$6 .getDriverId() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(1 );
            parcel$$9 .writeLong(customer$$6 .getDriverId().longValue());
        }
        parcel$$9 .writeString(customer$$6 .getTripDate());
        if(customer$$6 .getCouponList() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            // The size goes out before the elements so the reader knows how many markers to
            // consume; an empty list writes 0 and nothing else.
            parcel$$9 .writeInt(customer$$6 .getCouponList().size());
            // arrayList$$0 is reused for the extras list below, and each loop reads its own size
            // into a separate counter.
            arrayList$$0 = customer$$6 .getCouponList();
            int$$13 = arrayList$$0 .size();
            int$$14 = 0;
            for( ; int$$14 < int$$13; int$$14++ )
            {
                com.quatelin.payment.models.Coupon coupon$$2;
                coupon$$2 = (com.quatelin.payment.models.Coupon)arrayList$$0 .get(int$$14);
                if(coupon$$2 == null )
                {
                    parcel$$9 .writeInt(-1 );
                } else
                {
                    parcel$$9 .writeInt(1 );
                    writeCoupon(coupon$$2, parcel$$9, parcelableFlags);
                }
            }
        }
        parcel$$9 .writeString(customer$$6 .getSurname());
        int int$$12;
        int$$12 = 0;
        if(customer$$6 .isPaid() == true )
        {
            int$$12 = 1;
        }
        parcel$$9 .writeInt(int$$12);
        if(customer$$6 .getExtrasList() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(customer$$6 .getExtrasList().size());
            arrayList$$0 = customer$$6 .getExtrasList();
            int$$16 = arrayList$$0 .size();
            int$$17 = 0;
            for( ; int$$17 < int$$16; int$$17++ )
            {
                com.quatelin.payment.models.Extra extra$$2;
                extra$$2 = (com.quatelin.payment.models.Extra)arrayList$$0 .get(int$$17);
                if(extra$$2 == null )
                {
                    parcel$$9 .writeInt(-1 );
                } else
                {
                    parcel$$9 .writeInt(1 );
                    writeExtra(extra$$2, parcel$$9, parcelableFlags);
                }
            }
        }
        // Uses the same nullable-object marker as the coupon and extra elements.
        if(customer$$6 .getSmartCard() == null )
        {
            parcel$$9 .writeInt(-1 );
        } else
        {
            parcel$$9 .writeInt(1 );
            writeSmartCard(customer$$6 .getSmartCard(), parcel$$9, parcelableFlags);
        }
        // The smart card id is the last value written, and readCustomer also reads it last.
        parcel$$9 .writeString(customer$$6 .getSmartCardId());
    }

    /**
     * Writes coupon fields in the fixed order that readCoupon consumes. The price and both
     * validity dates go through writeSerializable.
     */
    private void writeCoupon(com.quatelin.payment.models.Coupon coupon$$3, Parcel parcel$$10, int parcelableFlags$$0)
    {
        parcel$$10 .writeInt(coupon$$3 .getSelectedCount());
        parcel$$10 .writeDouble(coupon$$3 .getTotal());
        parcel$$10 .writeInt(coupon$$3 .getAmount());
        parcel$$10 .writeSerializable(coupon$$3 .getPrice());
        parcel$$10 .writeSerializable(coupon$$3 .getValid_to());
        parcel$$10 .writeString(coupon$$3 .getName());
        parcel$$10 .writeInt(coupon$$3 .getCount());
        parcel$$10 .writeSerializable(coupon$$3 .getValid_from());
        parcel$$10 .writeLong(coupon$$3 .getId());
        parcel$$10 .writeInt(coupon$$3 .getValue());
    }

    private void writeExtra(com.quatelin.payment.models.Extra extra$$3, Parcel parcel$$11, int parcelableFlags$$1)
    {
        parcel$$11 .writeString(extra$$3 .getItemName());
        parcel$$11 .writeInt(extra$$3 .getAmount());
        parcel$$11 .writeSerializable(extra$$3 .getTotalCharge());
    }

    /**
     * Writes the smart card strings, the primitive user id, the iv and the status in exactly the
     * order readSmartCard reads them back.
     */
    private void writeSmartCard(com.quatelin.payment.models.SmartCard smartCard$$2, Parcel parcel$$12, int parcelableFlags$$2)
    {
        parcel$$12 .writeString(smartCard$$2 .getKeyA());
        parcel$$12 .writeString(smartCard$$2 .getKeyB());
        parcel$$12 .writeString(smartCard$$2 .getCountry());
        parcel$$12 .writeString(smartCard$$2 .getAccessCode());
        parcel$$12 .writeString(smartCard$$2 .getDescription());
        parcel$$12 .writeString(smartCard$$2 .getId());
        parcel$$12 .writeString(smartCard$$2 .getSecret());
        parcel$$12 .writeString(smartCard$$2 .getType());
        parcel$$12 .writeLong(smartCard$$2 .getUserId());
        parcel$$12 .writeString(smartCard$$2 .getIv());
        parcel$$12 .writeInt(smartCard$$2 .getStatus());
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns either the customer given to the constructor or the one rebuilt from a Parcel; this
     * may be null.
     */
    public com.quatelin.payment.models.Customer getParcel()
    {
        return customer$$0;
    }

    /**
     * Android uses this factory to rebuild wrappers, and createFromParcel delegates all reading to
     * the Parcel constructor.
     */
    public final static class Creator$$0
        implements Parcelable.Creator<Customer$$Parcelable>
    {


        public Customer$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            return new Customer$$Parcelable(parcel$$0);
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        public Customer$$Parcelable[] newArray(int size)
        {
            return new Customer$$Parcelable[size] ;
        }

    }

}
