package com.quatelin.payment.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per payment type name; getItem gives the name.
 */
public final class PaymentTypesListViewAdapter extends ArrayAdapter<String> {

    public PaymentTypesListViewAdapter(Context ctx, List<String> paymentTypes) {
        super(ctx, android.R.layout.simple_list_item_1, paymentTypes);
    }
}
