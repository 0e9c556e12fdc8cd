/*
 * Shows coupons as rows with a name, a value and a count that plus and minus buttons change. The
 * count shown comes from one CouponSelectionEvent, which the constructor seeds with coupons
 * already selected. Each click updates that event with a new Coupon carrying id, name, count, unit
 * value and total, then posts the same event object on the application bus. The Coupon items
 * behind the rows are never changed here, so the event is where the selection state lives.
 */
package com.quatelin.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.payment.MainApplication;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.CouponSelectionEvent;
import com.quatelin.payment.util.CurrencyFormatter;

import java.util.ArrayList;

import routematch.payment.R;

public class SelectionListViewAdapter extends ArrayAdapter<Coupon> {

    private ArrayList<Coupon> mSelectionList;
    private Context mCtx;

    private CouponSelectionEvent event;

    public SelectionListViewAdapter(Context ctx, ArrayList<Coupon> selectionList) {
        super(ctx, 0, selectionList);
        mCtx = ctx;
        mSelectionList = selectionList;
        event = new CouponSelectionEvent();

        // Only coupons with a positive selected count go in, so the starting event reflects
        // earlier choices and leaves out coupons nobody chose.
        for(Coupon c : selectionList) {
            if(c.getSelectedCount() > 0) {
                event.addCoupon(c);
            }
        }
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final Coupon item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.selection_listview_item,
                                                                    parent, false);
        }

        final TextView couponNameTV = (TextView) convertView.findViewById(R.id.name);

        final TextView couponValueTV = (TextView) convertView.findViewById(R.id.price);

        final ImageView couponIcon = (ImageView) convertView.findViewById(R.id.icon);

        Button addBtn = (Button) convertView.findViewById(R.id.add_btn);

        Button removeBtn = (Button) convertView.findViewById(R.id.remove_btn);

        final TextView countTV = (TextView) convertView.findViewById(R.id.count);

        // Populate the data into the template view using the data object
        final String couponName = item.getName();
        couponNameTV.setText(couponName);
        // The count comes from the event, which holds every change made since the list opened;
        // a coupon it does not hold has none selected.
        int selectedCount = 0;
        // If several entries share the name, the last one in the list decides the count.
        for (Coupon selected : event.getCouponList()) {
            if (selected.getName().equals(couponName)) {
                selectedCount = selected.getSelectedCount();
            }
        }
        countTV.setText(String.valueOf(selectedCount));

        // The value is divided by 100, so a value of 250 becomes 2.5 before CurrencyFormatter
        // turns it into text.
        double value = item.getValue() / 100.00;
        couponValueTV.setText(CurrencyFormatter.convertToString(value));

        couponIcon.setImageResource(R.drawable.icon_coupon);

        // Listeners are set on each bind, replacing those of a recycled row, so clicks act on the
        // item captured in this call.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int couponCount = Integer.valueOf(countTV.getText().toString());
                countTV.setText(String.valueOf(++couponCount));

                // Example: a value of 250 with a shown count of 1 gives a count of 2 and a total
                // of 2.5 × 2 = 5.0.
                double totalCharge = (item.getValue() / 100.0) * couponCount;
                Coupon selectionItem = new Coupon(item.getId(), couponName, couponCount,
                                                  item.getValue(), totalCharge);

                event.addCoupon(selectionItem);
                MainApplication.getBusInstance().post(event);
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int couponCount = Integer.valueOf(countTV.getText().toString());

                // The decrement comes first, so a shown 0 stops here and nothing is posted. From
                // 1, a Coupon with a count and total of 0 is still passed to removeCoupon and
                // posted.
                if(--couponCount >= 0) {
                    double totalCharge = (item.getValue() / 100.0) * couponCount;
                    countTV.setText(String.valueOf(couponCount));

                    Coupon selectionItem = new Coupon(item.getId(), couponName, couponCount,
                                                      item.getValue(), totalCharge);
                    event.removeCoupon(selectionItem);
                    MainApplication.getBusInstance().post(event);
                }
            }
        });

        return convertView;
    }
}
