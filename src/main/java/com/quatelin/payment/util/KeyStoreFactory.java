package com.quatelin.payment.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

/**
 *  Generates the doorway key needed by RealmDB to encrypt the database.
 *
 *  The doorway key is encrypted with an RSA key pair from the Android keystore,
 *  base64 encoded and saved into shared preferences.
 *
 */
public class KeyStoreFactory {
    /**
     * Alias of the RSA pair. Changing it hides the existing pair, and a key already saved in
     * preferences can then no longer be decrypted.
     */
    private static final String KEY_ALIAS = "RouteMatch";
    private static final String KEYSTORE_PROVIDER_NAME = "AndroidKeyStore";
    private static final String KEYSTORE_SUBJECT = "CN=AndroidKeyStore";
    private final Context context;
    private KeyStore keyStore;
    private static final SecureRandom rng = new SecureRandom();
    private static final String PROVIDER = "AndroidOpenSSL";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PREF_NAME = "realm_key";
    /**
     * Preference entry that holds the Base64 text of the RSA-encrypted key.
     */
    private static final String KEY = "db_encrypted_key";

    public KeyStoreFactory(Context context) {
        this.context = context;
        // The keystore is loaded at construction, so a keystore failure is thrown from the
        // constructor as a RuntimeException.
        keyStore = prepareKeyStore();
    }

    //looks up if the public private key keypair exisits
    public boolean containsEncryptionKey() {
        try {
            // True only once generateKeyInKeystore has created the pair. The checked
            // KeyStoreException is rethrown unchecked.
            return keyStore.containsAlias(KEY_ALIAS);
        }catch (KeyStoreException e){
            throw new RuntimeException(e);
        }
    }

    //generates the 64byte key that will be used to encrypt the realmdb
    public static byte[] generateKeyForRealm() {
        // These 64 random bytes are returned unencrypted. Encryption happens only in
        // encryptAndSaveKeyForRealm.
        byte[] encryptedRealmKey = new byte[64];
        rng.nextBytes(encryptedRealmKey); //fill byte array with random data
        return encryptedRealmKey;
    }

    /**
     * This function will generate a fresh key store and check if it contains a private
     * public keypairing with the CN of KEY_ALIAS.
     * If it does not have the key alias, it creates a fresh keypairing using the KEY_ALIAS
     * as the naming convention
     */
    public void generateKeyInKeystore() {
        try {
            // Replaces the field with a freshly loaded store, so containsEncryptionKey sees a pair
            // created below.
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_NAME);
            keyStore.load(null);
            //	Check if there are credentials already stored, if not create a key.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                Calendar startDate = Calendar.getInstance();
                Calendar expireDate = Calendar.getInstance();
                // The certificate is valid for one year from now, e.g. created in March, it
                // expires the following March.
                expireDate.add(Calendar.YEAR, 1);
                //	Pair of default public and private key and wrap them .
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS) //the priv and pub key are filed under the
                                                 // "RouteMatch" alais
                        .setSubject(new X500Principal(KEYSTORE_SUBJECT))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(startDate.getTime())
                        .setEndDate(expireDate.getTime()).build();

                // generate the public private keypair in the keystore
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER_NAME);
                gen.initialize(spec);
                // The pair is stored inside AndroidKeyStore under KEY_ALIAS. The returned object
                // is only used for the log line.
                KeyPair kp = gen.generateKeyPair();

                Timber.d("public key created and the RSAkey is %s",
                        kp.getPublic().toString());
            }
        }catch (Exception e){
            // Any failure is only logged. Callers must check containsEncryptionKey before relying
            // on the pair.
            Timber.e("Failed to create keystore credentials due to %s", e.getCause());
        }
    }

    /**
     * this function will query the keystore and grab the key pair saved there then uses it to encrypt the doorway key
     * passed in. Then saves the resulting encrypted doorway key into the shared preferences for retrieval later.
     * @param key - key used by realmdb to open the encrypted db
     * @return byte array of an encrypted doorway key
     */
    public byte[] encryptAndSaveKeyForRealm(byte[] key) {
        // This uses its own keystore instance and does not depend on the field.
        KeyStore ks = prepareKeyStore();
        Cipher cipher = prepareCipher();
        byte[] encryptedKeyAndIV;
        try {
            //Get the keypair containing "RouteMatch" off the keystore
            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) ks.getEntry(KEY_ALIAS, null);
            //get the RSA public key from the keypair
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            //set the cipher with the key from the keypair, we want to get our doorway key and only our program
            //with the right key can get it
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            //now push data thru the Cipher Output stream then turn it back into a byte[]
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            // PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, e.g.
            // 245 bytes for 2048 bits. The 64-byte key fits.
            cipherOutputStream.write(key);
            // close() runs doFinal. RSA emits all output only then, so reading the buffer before
            // close would give an empty array.
            cipherOutputStream.close();
            encryptedKeyAndIV = outputStream.toByteArray();
        }catch (Exception e){
            throw new RuntimeException("key for encryption is invalid", e);
        }
        //save the encrypted key to the shared prefs
        SharedPreferences.Editor sharedPreferencesEditor =
                PreferenceHelper.getPreference(PREF_NAME).edit();
        // NO_WRAP keeps the stored string on one line. decode() with DEFAULT reads it back.
        sharedPreferencesEditor.putString(KEY, encode(encryptedKeyAndIV));
        // apply() writes in the background, so the bytes are returned before the write reaches
        // disk.
        sharedPreferencesEditor.apply();
        return encryptedKeyAndIV;
    }
    /**
     * Retrieve the key pair and unencrypt the doorway key. With the doorway key now in the
     * clear, realmDB can be opened.
     * @param encryptedKeyAndIV the doorway key encrypted with the public side of the public private keypair
     * @return the doorway key
     */
    public byte[] decryptKeyForRealm(byte[] encryptedKeyAndIV) {

        KeyStore store = prepareKeyStore();

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry)store.getEntry(KEY_ALIAS, null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            Cipher cipher;
            try {
                // The provider has to accept a private key held by AndroidKeyStore. It is chosen
                // by API level, with 23 (M) as the split.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
                } else { // the host device is on API level 23 or above
                    cipher = Cipher.getInstance(TRANSFORMATION, "AndroidKeyStoreBCWorkaround");
                }
            } catch (Exception exception) {
                throw new RuntimeException("getCipher: Failed to get an instance of Cipher", exception);
            }

            // A missing alias fails earlier, at getPrivateKey on a null entry, and ends up as the
            // RuntimeException below.
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encryptedKeyAndIV), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;

            // Plaintext is read one byte at a time until the stream ends. The cipher finishes at
            // end of input.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            // The list is unboxed into an array of exactly the decrypted length, 64 for keys from
            // generateKeyForRealm.
            byte[] bytes= new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            return bytes;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Will return the unencrypted doorway key to open the RealmDB
     * @return the doorway key
     */
    public byte[] getEncryptedRealmKey(){
        String encryptedKeyB64 = PreferenceHelper.getPreference(PREF_NAME).getString(KEY, null);
        // Null means no key has been saved yet. Despite the method name, the key returned below is
        // decrypted.
        if (encryptedKeyB64 == null) {
            return null;
        }
        byte[] encryptedKey = decode(encryptedKeyB64);
        // If the keystore pair is gone but the preference remains, this throws a RuntimeException.
        return decryptKeyForRealm(encryptedKey);
    }

    //Open an instance of the keyStore
    private KeyStore prepareKeyStore(){
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_PROVIDER_NAME);
            // AndroidKeyStore takes no stream or password, but load must still run before the
            // store can be queried.
            ks.load(null);
            return ks;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //set up cipher
    private Cipher prepareCipher() {
        try {
            // Cipher init
            return Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private KeyguardManager getKeyguardManager() {
        return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    //base64 encoding
    private static String encode(byte[] bytes)  {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    // base64 decoding
    private static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.decode(str, Base64.DEFAULT);
    }

    //for debugging
    private static String getHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            final int high = (b & 0xf0) >> 4;
            final int low = b & 0x0f;
            // Each nibble becomes 0-9 or A-F: for 0xAF, high 10 gives 10/10*7+'0'+10 = 'A' and low
            // 15 gives 'F'.
            hex.append ((char) ((high / 10 * 7) + '0' + high));
            hex.append ((char) ((low / 10 * 7) + '0' + low));
        }
        return hex.toString();
    }
}
