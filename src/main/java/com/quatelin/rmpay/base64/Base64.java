package com.quatelin.rmpay.base64;

/**
 * Base64 text of the card keys, IVs and cipher texts, handed to java.util.Base64. Decoding passes
 * over anything outside the alphabet, such as the zero bytes that fill a card block.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * True when the text holds only the alphabet, padding and white space.
     */
    public static boolean isBase64(String text) {
        return text.matches("[A-Za-z0-9+/=\\s]*");
    }

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return java.util.Base64.getDecoder().decode(text.replaceAll("[^A-Za-z0-9+/=]", ""));
    }
}
