/*
 * Binds each Payment to a summary row showing its type as a label, an icon chosen from the type,
 * and the amount as text produced by CurrencyFormatter. The view fields are reassigned on every
 * getView call, so they refer to the views of whichever row was bound most recently.
 */
package com.quatelin.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.payment.models.Payment;
import com.quatelin.payment.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

import routematch.payment.R;

public class PaymentSummaryListViewAdapter extends ArrayAdapter<Payment>{

    private ArrayList<Payment> mPaymentList;
    private Context mCtx;

    //View Lookup
    private TextView mPaymentName;
    private ImageView mPaymentIcon;
    private TextView mPaymentAmount;

    public PaymentSummaryListViewAdapter(Context ctx, ArrayList<Payment> paymentList) {
        super(ctx, 0, paymentList);
        mPaymentList = paymentList;
        mCtx = ctx;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final Payment payment = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payment_summary_item, parent,
                                                                    false);
        }

        mPaymentName = (TextView) convertView.findViewById(R.id.payment_name);
        mPaymentIcon = (ImageView) convertView.findViewById(R.id.payment_icon);
        mPaymentAmount = (TextView) convertView.findViewById(R.id.payment_amount);

        // Populate the data into the template view using the data object
        String paymentName = payment.getType();
        // Underscores are dropped only in the label, so a type of SMART_CARD displays as
        // SMARTCARD; the icon lookup below still uses the unchanged type.
        mPaymentName.setText(paymentName.replace("_", ""));

        setPaymentIcon(paymentName, mPaymentIcon);

        mPaymentAmount.setText(CurrencyFormatter.convertToString(new BigDecimal(payment.getAmount())));

        return convertView;
    }

    /**
     * Compares the type with three localized strings. A type that matches none leaves the
     * ImageView with whatever image it already had, which on a recycled row is the previous row's
     * icon.
     */
    private void setPaymentIcon(String paymentType, ImageView paymentIcon) {
        if(paymentType.equals(mCtx.getString(R.string.cash))) {
            paymentIcon.setImageResource(R.drawable.payment_dollar_sign);
        } else if (paymentType.equals(mCtx.getString(R.string.smart_card))) {
            paymentIcon.setImageResource(R.drawable.payment_smart_card_icon);
        } else if (paymentType.equals(mCtx.getString(R.string.rm_pay))) {
            paymentIcon.setImageResource(R.drawable.payment_rm_pay_icon);
        }
    }
}
