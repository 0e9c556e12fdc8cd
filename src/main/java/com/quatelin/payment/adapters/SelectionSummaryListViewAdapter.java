package com.quatelin.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.payment.models.Coupon;

import java.util.ArrayList;

import routematch.payment.R;

/**
 * Read-only coupon summary rows showing name, selected count and icon.
 */
public class SelectionSummaryListViewAdapter extends ArrayAdapter<Coupon>{

    private ArrayList<Coupon> mSelectionList;
    private Context mCtx;
    // View lookup cache
    private TextView mSelectionName;
    private TextView mSelectionAmount;
    private ImageView mSelectionIcon;


    public SelectionSummaryListViewAdapter(Context ctx, ArrayList<Coupon> selectionList) {
        super(ctx, 0, selectionList);
        mCtx = ctx;
        mSelectionList = selectionList;
    }

    /**
     * getItem reads from the list handed to the ArrayAdapter constructor, so that list is refilled
     * with a copy of the new one.
     */
    public void refreshList(ArrayList<Coupon> list) {
        mSelectionList = new ArrayList<>(list);
        clear();
        addAll(mSelectionList);
        this.notifyDataSetChanged();
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final Coupon item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Reuses the extra_item layout, so the view ids below are the extra_* ones.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.extra_item, parent, false);
        }

        mSelectionName = (TextView) convertView.findViewById(R.id.extra_name);
        mSelectionIcon = (ImageView) convertView.findViewById(R.id.extra_icon);
        mSelectionAmount = (TextView) convertView.findViewById(R.id.extra_amount);

        // Populate the data into the template view using the data object
        final String name = item.getName();

        mSelectionName.setText(name);
        mSelectionAmount.setText(String.valueOf(item.getSelectedCount()));

        // Every coupon shows the same icon.
        mSelectionIcon.setImageResource(R.drawable.icon_coupon);

        // Return the completed view to render on screen
        return convertView;
    }
}
