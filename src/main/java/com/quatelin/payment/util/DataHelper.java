/*
 * Builds the lists the payment screens show and looks up stored records. Extra selections and
 * default no-pay reasons come from pairs of string-array resources matched by index. Coupons and
 * stored no-pay reasons are read through the shared database handler and scanned linearly.
 * Previously chosen coupons and a hint reason from the resources are merged into the database
 * lists, and a helper totals the charges of a list of extras.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.util.Log;

import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.ExtraSelection;
import com.quatelin.payment.models.Reason;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import routematch.payment.R;

public class DataHelper {
    /**
     * Names and prices are paired by index, so the price array must have at least as many entries
     * as the name array; every selection starts with an amount of 0.
     */
    public ArrayList<ExtraSelection> getExtraSelection(Context ctx) {
        ArrayList<ExtraSelection> extraSelectionArr = new ArrayList<>();

        List<String> extraSelectionNameArr = Arrays.asList(ctx.getResources().getStringArray(R.array.extra_selections));
        List<String> extraSelectionPriceArr = Arrays.asList(ctx.getResources().getStringArray(R.array.extra_selections_price));

        for(int i=0; i< extraSelectionNameArr.size(); i++) {
            String extraSelectionName = extraSelectionNameArr.get(i);
            String extraSelectionPrice = extraSelectionPriceArr.get(i);
            ExtraSelection extraSelection = new ExtraSelection(extraSelectionName, extraSelectionPrice,0);
            extraSelectionArr.add(extraSelection);
        }
        return extraSelectionArr;
    }
    public ArrayList<ExtraSelection> getExtraSelection(Context ctx, ArrayList<Extra> extras) {
        ArrayList<ExtraSelection> extraSelectionArr = new ArrayList<>();

        List<String> extraSelectionNameArr = Arrays.asList(ctx.getResources().getStringArray(R.array.extra_selections));
        List<String> extraSelectionPriceArr = Arrays.asList(ctx.getResources().getStringArray(R.array.extra_selections_price));
        for(int i=0; i< extraSelectionNameArr.size(); i++) {
            int amount = 0;
            String extraSelectionName = extraSelectionNameArr.get(i);
            String extraSelectionPrice = extraSelectionPriceArr.get(i);
            // The amount comes from the first extra whose item name equals the selection name
            // exactly. A selection with no matching extra keeps 0, and extras whose names are not
            // in the resource list are left out.
            for (Extra e : extras) {
                if (e.getItemName().equals(extraSelectionName)){
                    amount = e.getAmount();
                    break;
                }
            }
            ExtraSelection extraSelection = new ExtraSelection(extraSelectionName, extraSelectionPrice, amount);
            extraSelectionArr.add(extraSelection);
        }
        return extraSelectionArr;
    }
    public ArrayList<Coupon> getCoupons(ArrayList<Coupon> selectedCoupons){

        ArrayList<Coupon> allCoupons = new ArrayList<>(DBHandler.getInstance().getAll(Coupon.class));

        // Each stored coupon whose id matches a selected one is replaced by the selected object,
        // which keeps its selection state. Order and count follow the database list, and if ids
        // repeat in the selection the last match wins.
        if (!selectedCoupons.isEmpty()) { //if the user has previously selected coupons, they appear visually selectd when loading the dlg
            for (int i = 0; i < allCoupons.size(); i++) {
                for(int j = 0; j < selectedCoupons.size(); j++){
                    Coupon selectedCoupon = selectedCoupons.get(j);
                    if (selectedCoupons.get(j).getId() == allCoupons.get(i).getId()) {
                        allCoupons.set(i, selectedCoupon);
                    }
                }
            }
        }
        return allCoupons;
    }
    public static ArrayList<String> getSimpleCouponList(){

        ArrayList<Coupon> allCoupons = new ArrayList<>(DBHandler.getInstance().getAll(Coupon.class));
        ArrayList<String> simpleCouponList = new ArrayList<String>();
        if (!allCoupons.isEmpty()) {
            for (Coupon coupon : allCoupons) {
                Log.i("Coupon", "Coupon"+coupon.getId() +" is " + coupon.getName());
                // Each entry is "1" and the id, then a comma and the name; id 7 named "Senior"
                // gives "17,Senior".
                simpleCouponList.add("1" + coupon.getId() + "," + coupon.getName());
            }
            return simpleCouponList;

        }
        // An empty table gives null rather than an empty list, so callers must check for null.
        return null;
    }

    /**
     * Returns the first coupon with the given id, or null when none matches or the table is empty.
     */
    public static Coupon findCoupon(long couponId){
        ArrayList<Coupon> allCoupons = new ArrayList<>(DBHandler.getInstance().getAll(Coupon.class));

        if (!allCoupons.isEmpty()) {
            for (Coupon coupon : allCoupons) {
                if (coupon.getId() == couponId){
                    return coupon;
                }
            }
        }

        return null;
    }

    /**
     * Same linear search as findCoupon, over the no-pay reasons from the database.
     */
    public static Reason findReason(long reasonId){
        ArrayList<Reason> allReasons = new ArrayList<>();
        allReasons.addAll(DBHandler.getInstance().getNoPayReasons());

        if (!allReasons.isEmpty()) {
            for (Reason reason : allReasons) {
                if (reason.getId() == reasonId){
                    return reason;
                }
            }
        }
        return null;
    }

    public ArrayList<Reason> getDefaultNoPayReasons(Context ctx) {
        ArrayList<Reason> arrayList = new ArrayList<>();

        List<String> arrayReasonMsgArrays = Arrays.asList(ctx.getResources().getStringArray(R.array.no_pay_reasons));
        List<String> arrayReasonIdsArrays = Arrays.asList(ctx.getResources().getStringArray(R.array.no_pay_reasons_id));

        for(int i=0; i< arrayReasonMsgArrays.size(); i++) {
            // Ids are parsed with Long.valueOf, so each id entry must be a decimal number, and the
            // id array must be at least as long as the message array.
            Reason reason = new Reason(Long.valueOf(arrayReasonIdsArrays.get(i)), arrayReasonMsgArrays.get(i), true);
            arrayList.add(reason);
        }
        return arrayList;
    }

    public Reason getHintNoPayReason(Context ctx) {
        Reason reason = new Reason(
                Long.valueOf(ctx.getResources().getStringArray(R.array.no_pay_reasons_id)[0]),
                ctx.getResources().getStringArray(R.array.no_pay_reasons)[0], true);
        return reason;
    }

    public ArrayList<Reason> getNoPayReasons(Context ctx) {
        ArrayList<Reason> arrayListReasons = new ArrayList<>();

        arrayListReasons.addAll(DBHandler.getInstance().getNoPayReasons());

        if (!arrayListReasons.isEmpty()) {
            // The hint reason goes in front only when the database has reasons, so an empty table
            // returns an empty list with no hint.
            arrayListReasons.add(0, getHintNoPayReason(ctx));
        }

        return arrayListReasons;

    }

    public BigDecimal getTotalExtraCharge(ArrayList<Extra> extras) {
        // Starting from zero makes an empty list total 0; each extra's own total charge is added
        // in list order.
        BigDecimal totalCharge = new BigDecimal(0);
        for (Extra e : extras ) {
            totalCharge = totalCharge.add(e.getTotalCharge());
        }
        return totalCharge;
    }
}
