/*
 * Shows each optional fare extra as a row with its name, unit price, icon and a count that plus
 * and minus buttons change. Every click rewrites the count text and the bound ExtraSelection, then
 * builds an Extra holding the name, the new count and the count times the unit price. It passes
 * that Extra to one FareExtraEvent shared by all rows of the adapter and posts that same event
 * object on the application bus. The second constructor first feeds earlier extras into the event,
 * so what is posted starts from them.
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
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.ExtraSelection;
import com.quatelin.payment.util.FareExtraEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import routematch.payment.R;

public final class ExtraSelectionListViewAdapter extends ArrayAdapter<ExtraSelection> {

    private ArrayList<ExtraSelection> mExtraSelectionList;
    private Context mCtx;
    private FareExtraEvent event;

    public ExtraSelectionListViewAdapter(Context ctx, ArrayList<ExtraSelection> extraSelectionList) {
        super(ctx, 0, extraSelectionList);
        mCtx = ctx;
        mExtraSelectionList = extraSelectionList;
        // One event instance lasts as long as the adapter; the clicks of every row add to it or
        // remove from it, rather than building a new event per click.
        event = new FareExtraEvent();
    }

    public ExtraSelectionListViewAdapter(Context ctx, ArrayList<ExtraSelection> extraSelectionList,
                                         ArrayList<Extra> extras) {
        super(ctx, 0, extraSelectionList);
        mCtx = ctx;
        mExtraSelectionList = extraSelectionList;
        event = new FareExtraEvent();
        // Each extra reaches addExtra before any row is shown, so the first post after a click
        // already carries these earlier choices.
        for(Extra e : extras){
            event.addExtra(e);
        }
    }


    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final ExtraSelection extraSelection = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fare_extra_selection_item,
                                                                    parent, false);
        }
        // Lookup view for data population
        final TextView extraNameTV = (TextView) convertView.findViewById(R.id.extra_name);

        final TextView extraPriceTV =(TextView) convertView.findViewById(R.id.extra_fare_price);

        final ImageView extraIcon = (ImageView) convertView.findViewById(R.id.extra_icon);

        final Button addExtraBtn = (Button) convertView.findViewById(R.id.extra_plus);

        final Button removeExtraBtn = (Button) convertView.findViewById(R.id.extra_minus);

        final TextView extraAmountTV = (TextView) convertView.findViewById(R.id.extra_amount);

        // Populate the data into the template view using the data object
        final String extraSelectionName = extraSelection.getItemName();
        extraNameTV.setText(extraSelectionName);
        extraAmountTV.setText(String.valueOf(extraSelection.getAmount()));

        // The text is the currency symbol joined directly to the price as the model returns it,
        // with no further formatting.
        extraPriceTV.setText(Currency.getInstance(Locale.US).getSymbol() + extraSelection.getPrice());

        setExtraIcon(extraSelectionName, extraIcon);

        // setOnClickListener replaces any listener left on a recycled row, so each button acts on
        // the item captured in this call.
        addExtraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is read back from the row's own text rather than from the
                // model; the two agree because both are written together.
                int extraAmount = Integer.valueOf(extraAmountTV.getText().toString());
                extraAmountTV.setText(String.valueOf(++extraAmount));
                extraSelection.setAmount(extraAmount);
                // Example: a unit price of 2.50 and a shown count of 2 gives a count of 3 and a
                // total of 2.50 × 3 = 7.50.
                BigDecimal totalCharge = new BigDecimal(extraSelection.getPrice())
                                                      .multiply(BigDecimal.valueOf(extraAmount));
                Extra extra = new Extra(extraSelectionName, extraAmount, totalCharge);

                event.addExtra(extra);
                MainApplication.getBusInstance().post(event);
            }
        });

        removeExtraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int extraAmount = Integer.valueOf(extraAmountTV.getText().toString());

                // The decrement happens before the check, so a shown count of 0 would become -1
                // and the click does nothing. From 1 the count reaches 0, and an Extra with a zero
                // total is still passed to removeExtra and posted.
                if(--extraAmount >= 0) {
                    BigDecimal totalCharge = new BigDecimal(extraSelection.getPrice())
                                                            .multiply(BigDecimal.valueOf(extraAmount));
                    extraAmountTV.setText(String.valueOf(extraAmount));
                    extraSelection.setAmount(extraAmount);
                    Extra extra = new Extra(extraSelectionName, extraAmount, totalCharge);

                    event.removeExtra(extra);
                    MainApplication.getBusInstance().post(event);
                }
            }
        });

        return convertView;
    }

    /**
     * Chooses the icon by exact, case-sensitive comparison of the name with four localized
     * strings; any other name gets the generic box image.
     */
    private void setExtraIcon(final String extraName, final ImageView extraIcon) {
        if(extraName.equals(mCtx.getString(R.string.extras_companion))) {
            extraIcon.setImageResource(R.drawable.extras_companion);
        } else if (extraName.equals(mCtx.getString(R.string.extras_bicycle))) {
            extraIcon.setImageResource(R.drawable.extras_bicycle);
        } else if (extraName.equals(mCtx.getString(R.string.extras_luggage))) {
            extraIcon.setImageResource(R.drawable.extras_luggage);
        } else if (extraName.equals(mCtx.getString(R.string.extras_pet))) {
            extraIcon.setImageResource(R.drawable.extras_pet);
        } else {
            extraIcon.setImageResource(R.drawable.extras_box);
        }
    }
}
