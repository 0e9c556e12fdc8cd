package com.quatelin.payment.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastFactory {

    /**
     * Shows the message for a short time over the activity.
     */
    public static void createToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
