package com.quatelin.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.payment.models.Extra;

import java.util.ArrayList;

import routematch.payment.R;

/**
 * Read-only summary rows of chosen extras, showing name, count and icon.
 */
public final class ExtrasListViewAdapter extends ArrayAdapter<Extra> {

    private ArrayList<Extra> mExtraList;
    private Context mCtx;
    // View lookup cache
    private TextView mExtraName;
    private TextView mExtraAmount;
    private ImageView mExtraIcon;


    public ExtrasListViewAdapter(Context ctx, ArrayList<Extra> extraList) {
        super(ctx, 0, extraList);
        mCtx = ctx;
        mExtraList = extraList;
    }

    /**
     * getItem reads from the list handed to the ArrayAdapter constructor, so that list is refilled
     * with a copy of the new one.
     */
    public void refreshList(ArrayList<Extra> list) {
        mExtraList = new ArrayList<>(list);
        clear();
        addAll(mExtraList);
        this.notifyDataSetChanged();
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final Extra extra = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.extra_item, parent, false);
        }

        mExtraName = (TextView) convertView.findViewById(R.id.extra_name);
        mExtraIcon = (ImageView) convertView.findViewById(R.id.extra_icon);
        mExtraAmount = (TextView) convertView.findViewById(R.id.extra_amount);

        // Populate the data into the template view using the data object
        final String extraName = extra.getItemName();

        mExtraName.setText(extraName);
        mExtraAmount.setText(String.valueOf(extra.getAmount()));

        setExtraIcon(extraName);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Uses the summary drawables, matched on the localized names of the four known extras.
     */
    private void setExtraIcon(String extraName) {
        if(extraName.equals(mCtx.getString(R.string.extras_companion))) {
            mExtraIcon.setImageResource(R.drawable.extras_summary_companion);
        } else if (extraName.equals(mCtx.getString(R.string.extras_bicycle))) {
            mExtraIcon.setImageResource(R.drawable.extras_summary_bicycle);
        } else if (extraName.equals(mCtx.getString(R.string.extras_luggage))) {
            mExtraIcon.setImageResource(R.drawable.extras_summary_luggage);
        } else if (extraName.equals(mCtx.getString(R.string.extras_pet))) {
            mExtraIcon.setImageResource(R.drawable.extras_summary_pet);
        } else {
            mExtraIcon.setImageDrawable(null);
        }
    }
}
