package com.quatelin.rmpay.base64;

/**
 * Base64 text of the card keys, IVs and cipher texts, handed to java.util.Base64. White space in
 * the text is passed over.
 */
public final class Base64 {

    private Base64() {
    }

    public static boolean isBase64(String text) {
        try {
            decodeBase64(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }
}
