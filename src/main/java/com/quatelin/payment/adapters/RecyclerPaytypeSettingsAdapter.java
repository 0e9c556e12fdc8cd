/*
 * Lists pay types as cards, each with a label and a switch showing whether that type is enabled in
 * a map supplied by the caller. Toggling a switch writes the new state into that same map, which
 * getEnabledMap returns so the caller can read every change.
 */
package com.quatelin.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import routematch.payment.R;

public class RecyclerPaytypeSettingsAdapter extends ArrayAdapter<String>{
    Context context;

    List<String> list;
    TextView detail;
    CardView cv;
    Switch enabler;

    Map<String, Boolean> enabledMap;

    public RecyclerPaytypeSettingsAdapter(List<String> paytypes, Context ctx, Map<String, Boolean> map){
        super(ctx, 0, paytypes);
        this.list = paytypes;
        this.enabledMap = map;
        context = ctx;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final String paytype = getItem(position);
        final int pos = position;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_paytype_setting, parent,
                                                                    false);
        }

        enabler = (Switch) convertView.findViewById(R.id.enabler);
        // Detach the listener of a recycled row before updating its state
        enabler.setOnCheckedChangeListener(null);
        // The Boolean from the map is unboxed, so every pay type in the list needs an entry; a
        // missing one fails here.
        enabler.setChecked(enabledMap.get(paytype));
        detail = (TextView) convertView.findViewById(R.id.detail);
        detail.setText(paytype);
        enabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // list is the list ArrayAdapter reads from, so list.get(pos) is this row's own pay
                // type, with pos captured when the row was bound.
                enabledMap.put(list.get(pos), isChecked);
            }
        });

        return convertView;
    }

    /**
     * Returns the map object passed to the constructor, holding any toggles made since.
     */
    public Map<String, Boolean> getEnabledMap() {
        return enabledMap;
    }
}
