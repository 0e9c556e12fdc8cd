/*
 * Tracks a fare's extras keyed by item name, so adding an extra with an existing name replaces the
 * old one. The list and the total are rebuilt from that map on every call.
 */
package com.quatelin.payment.util;

import com.quatelin.payment.models.Extra;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * FareExtraEvent holding the extras added/removed for a fare
 */

public class FareExtraEvent {

    private LinkedHashMap extraHM = new LinkedHashMap();

    private ArrayList<Extra> extrasList;

    private BigDecimal totalCharge;

    public ArrayList<Extra> getExtraList() {
        // Rebuilds the list in insertion order, as getTotalCharge does before it sums.
        extrasList = new ArrayList<>(extraHM.values());
        return extrasList;
    }

    public void addExtra(Extra extra) {
        extraHM.put(extra.getItemName(), extra);
    }

    public void removeExtra(Extra extra) {
        // A zero amount deletes the entry, and any other amount overwrites it. For example, amount
        // 2 after amount 3 replaces the stored extra.
        if (extra.getAmount() == 0) {
            extraHM.remove(extra.getItemName());
        }else{
            addExtra(extra);
        }
    }

    public BigDecimal getTotalCharge() {
        totalCharge = new BigDecimal(0);
        for (Extra e : getExtraList()) {
            totalCharge = totalCharge.add(e.getTotalCharge());
        }
        return totalCharge;
    }

}
