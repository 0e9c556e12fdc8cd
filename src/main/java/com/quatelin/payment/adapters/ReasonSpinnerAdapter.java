/*
 * Provides rows for a spinner of Reason entries, and both the closed spinner view and the
 * drop-down list are built by getSpinnerView. Each call inflates a new reason_item row, ignoring
 * convertView, and fills it with the reason's text; every entry after the first also gets the
 * reason icon.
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

import com.quatelin.payment.models.Reason;

import java.util.ArrayList;

import routematch.payment.R;

public class ReasonSpinnerAdapter extends ArrayAdapter<Reason> {


    private LayoutInflater inflater;
    private ArrayList<Reason> mReasonArrayList;
    private Context mCtx;

    public ReasonSpinnerAdapter(Context ctx, int textViewResourceId, ArrayList<Reason> reasonArrayList) {
        // ArrayAdapter stores the resource id given here, but both view methods are overridden, so
        // rows always come from reason_item instead.
        super(ctx, textViewResourceId, reasonArrayList);
        mCtx = ctx;
        mReasonArrayList = reasonArrayList;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    public View getSpinnerView(int position, View convertView, ViewGroup parent) {
        Reason reason = getItem(position);
        // Because each call builds a fresh row, no earlier icon can carry over, which is what lets
        // position 0 stay without one.
        View row = inflater.inflate(R.layout.reason_item, parent, false);
        TextView reasonLabel = (TextView) row.findViewById(R.id.reason_text);
        ImageView reasonIcon = (ImageView) row.findViewById(R.id.reason_icon);
        // The first entry is shown without an icon
        if (position == 0){
            reasonLabel.setText(reason.getReason());
        } else {
            reasonLabel.setText(reason.getReason());
            reasonIcon.setImageResource(R.drawable.reason);
        }

        return row;
    }
}
