/*
 * Keeps tokens in memory, keyed by name, in one lazily created instance; nothing is persisted.
 */
package com.quatelin.payment.util;

import java.util.HashMap;
import java.util.Map;

public class TokenStore
{
    public static final String KEY_AUTH_TOKEN = "com.quatelin.payment.KEY_AUTH_TOKEN";
    private static TokenStore sInstance;
    private Map<String, String> mTokenMap = new HashMap<>();

    private TokenStore() {}

    public static TokenStore getInstance()
    {
        if (sInstance == null) {
            sInstance = new TokenStore();
        }
        return sInstance;
    }

    public String getToken(String key)
    {
        // Returns null for a key that was never set; setting an existing key replaces its token.
        return mTokenMap.get(key);
    }

    public void setToken(String key, String token)
    {
        mTokenMap.put(key, token);
    }
}
