/*
 * Joins two strings with a space or an equals sign; appendEqualSign("Event", "Paid") gives
 * "Event=Paid".
 */
package com.quatelin.payment.util;

import android.support.annotation.NonNull;

public class StringDecorator {

    public static String append(@NonNull String s1, @NonNull String s2) {
        return s1 + " " + s2;
    }

    public static String appendEqualSign(@NonNull String s1, @NonNull String s2) {
        return s1 + "=" + s2;
    }
}
