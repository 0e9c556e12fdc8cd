package com.quatelin.payment.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

/**
 * a helper class related to JWT tokens
 */

public class JWTUtil {

    private static final String KEY_EXPIRY = "exp";

    /**
     *
     * @param token to be validated
     * @return if token is valid/not-expired it will return true else false
     */
    public static boolean validateToken(String token) {
        boolean isValid = false;
        // A JWT has the form header.payload.signature. Only the payload at index 1 is decoded.
        String[] tokenArr = token.split("\\.");
        Gson gson = new Gson();

        // JWT segments are base64url encoded
        InputStream byteArrayInputStream =new ByteArrayInputStream(Base64.decode(tokenArr[1], Base64.URL_SAFE));

        Reader reader = new InputStreamReader(byteArrayInputStream);
        JsonElement jsonElement = gson.fromJson(reader, JsonElement.class);

        // exp is in seconds since the epoch. A missing claim throws instead of returning false.
        Long expiry = jsonElement.getAsJsonObject().get(KEY_EXPIRY).getAsLong();
        if(null != expiry) {
            // Seconds are converted to milliseconds, so exp 60 becomes 60000 ms. The token is
            // valid only strictly before that instant.
            Date expDate = new Date(expiry * 1000L);
            Date todayDate = new Date();
            if(todayDate.before(expDate))
                isValid = true;
        }
        return isValid;
    }

}
