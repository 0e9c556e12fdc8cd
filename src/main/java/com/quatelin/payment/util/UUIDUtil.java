package com.quatelin.payment.util;

import java.util.UUID;

public class UUIDUtil {

    /**
     * A new random id, such as a transaction id.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
