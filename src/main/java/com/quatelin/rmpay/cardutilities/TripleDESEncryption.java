/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, keeping the key and
 * IV as Base64 strings in instance fields that the methods read and write. encrypt hashes the
 * plain secret set by setSecret into a key, stores that key in generatedSecretKey and stores a
 * fresh random IV in generatedIV. A later decrypt on the same instance can then reverse it, or
 * another instance can once both values are passed through the setters. encryptWithExistingKeys
 * reuses whatever key and IV are already stored. Dbc contract failures and JCE errors are rethrown
 * as CardUtilitiesException, with the original exception as the cause.
 */
package com.quatelin.rmpay.cardutilities;

import com.quatelin.rmpay.base64.Base64;
import com.quatelin.rmpay.dbc.AssertionException;
import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.dbc.InvariantException;
import com.quatelin.rmpay.dbc.PostconditionException;
import com.quatelin.rmpay.dbc.PreconditionException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDESEncryption {
	
	/**
	 * Eight bytes is the DES block size, and CBC mode needs an IV of exactly that length.
	 */
	static final int DES_INITIALISATION_VECTOR_LENGTH = 8;
	/**
	 * Three 8-byte DES keys; the 32-byte SHA-256 digest is cut down to this length.
	 */
	static final int TRIPLE_DES_SECRET_KEY_LENGTH = 24;
	
	/**
	 * Java charset alias for UTF-8, used only when hashing the plain secret.
	 */
	static final String UNICODE_FORMAT = "UTF8";
	static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	static final String MESSAGE_DIGEST_TYPE = "SHA-256";
	static final String CIPHER_INSTANCE_TYPE = "DESede/CBC/PKCS5Padding";

	/**
	 * Base64 of the 24-byte key; set by setGeneratedSecretKey or, as a side effect, by encrypt,
	 * and read by decrypt and encryptWithExistingKeys.
	 */
	private String generatedSecretKey;
	/**
	 * Base64 of the 8-byte IV; replaced on every encrypt call, so it must be read after that call
	 * and kept with the ciphertext it produced.
	 */
	private String generatedIV;
	/**
	 * Plain-text secret that encrypt hashes into the key; its characters are never used directly
	 * as key bytes.
	 */
	private String secret;
	
	
	public void setGeneratedSecretKey(String value) throws CardUtilitiesException {
		
		// Rejects null, empty or non-Base64 input, so decrypt is never asked to decode a missing
		// key.
		try {
			Dbc.require("Base64 encoded secret key must be specified",
						(value != null) && (value.length() > 0) && Base64.isBase64(value));
		
			generatedSecretKey = value;
		
		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			// Dbc throws unchecked DbcException subclasses; catching them turns a broken contract
			// into the declared CardUtilitiesException.
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);
		}
	}

	public String getGeneratedSecretKey() {
		return generatedSecretKey;
	}

	public void setGeneratedIV(String value) throws CardUtilitiesException {
		
		try {
			// Same checks as the key setter; the decoded length is left to Cipher.init, which
			// raises InvalidAlgorithmParameterException if it is not 8 bytes.
			Dbc.require("Base64 encoded IV must be specified",
						(value != null) && (value.length() > 0) && Base64.isBase64(value));
		
			generatedIV = value;
		
		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);
		}
	}

	public String getGeneratedIV() {
		return generatedIV;
	}

	public void setSecret(String value) throws CardUtilitiesException {
		
		try {
			Dbc.require("Plain text secret must exist", (value != null) && (value.length() > 0));
			secret = value;
		
		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);
		}	
	}

	public String getSecret() throws CardUtilitiesException {

		try {
			// Uses ensure, so an unset secret raises a wrapped PostconditionException instead of
			// returning null.
			Dbc.ensure("Secret Key must be specified",
					   (secret != null) && (secret.length() > 0));

		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);
		}
	    
	    return secret;
	}

	
	public String encrypt(String unencryptedText) throws CardUtilitiesException {

		try {
			Dbc.require("Message to be encrypted must exist",
						(unencryptedText != null) && (unencryptedText.length() > 0));
	
			// This runs before the secret check, so a call that then fails on a missing secret
			// still leaves a new IV in generatedIV.
			generateInitialisationVector(); // always use a new initialisation vector for each encrypt cycle
	
			Dbc.invariant("Secret key must have been previously specified",
					      (secret != null) && (secret.length() > 0));
			Dbc.invariant("IV must have been previously specified",
					      (generatedIV != null) && (generatedIV.length() > 0));
			
		    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
		    // generateSecretKey(secret) also overwrites generatedSecretKey, which is what lets
		    // decrypt work on this instance afterwards without setGeneratedSecretKey.
		    cipher.init(Cipher.ENCRYPT_MODE,
		    			generateSecretKey(secret),
		    			generateIvParameterSpec());
	
		    // PKCS5 pads to a multiple of 8 bytes: a 5-byte message gives 8 cipher bytes (12
		    // Base64 characters), and an 8-byte message gives 16. getBytes uses the platform
		    // default charset, as does the new String in decrypt, so both sides need matching
		    // defaults.
		    return Base64.encodeBase64String(cipher.doFinal(unencryptedText.getBytes()));

		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);

		} catch (InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException |
				 NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException cryptoException) {
			throw new CardUtilitiesException("Triple DES Algorithm exception - check cause for actual exception", cryptoException);
		}
	}

	public String encryptWithExistingKeys(String unencryptedText) throws CardUtilitiesException {

		try {
			Dbc.require("Message to be encrypted must exist",
						(unencryptedText != null) && (unencryptedText.length() > 0));
	
			// Unlike encrypt, no new IV is made and the plain secret is not consulted, so
			// encrypting the same text twice with the stored key and IV gives the same ciphertext.
			Dbc.invariant("Secret Key must have been previously generated",
					   	  (generatedSecretKey != null) && (generatedSecretKey.length() > 0));
			Dbc.invariant("IV must have been previously generated",
					   	  (generatedIV != null) && (generatedIV.length() > 0));
	
		    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
		    cipher.init(Cipher.ENCRYPT_MODE,
		    			generateSecretKey(),
		    			generateIvParameterSpec());
	
		    return Base64.encodeBase64String(cipher.doFinal(unencryptedText.getBytes()));

		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);

		} catch (InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException |
				 NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException cryptoException) {
			throw new CardUtilitiesException("Triple DES Algorithm exception - check cause for actual exception", cryptoException);
		}
	}

	public String decrypt(String encryptedText) throws CardUtilitiesException {

		try {
			Dbc.require("Encrypted essage to be decrypted must exist",
						(encryptedText != null) && (encryptedText.length() > 0));
	
			Dbc.invariant("Secret Key must have been previously generated",
					   	  (generatedSecretKey != null) && (generatedSecretKey.length() > 0));
			Dbc.invariant("IV must have been previously generated",
    					  (generatedIV != null) && (generatedIV.length() > 0));

			// Key and IV come only from the stored Base64 fields, so they must be the ones in
			// effect when the text was encrypted.
			IvParameterSpec iv = new IvParameterSpec(Base64.decodeBase64(generatedIV));
			SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeBase64(generatedSecretKey), DESEDE_ENCRYPTION_SCHEME);
		    
		    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
		    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		
		    // Reverses encrypt by Base64-decoding, decrypting and stripping the padding; a key or
		    // IV that breaks the padding surfaces as BadPaddingException and is wrapped below.
		    return new String(cipher.doFinal(Base64.decodeBase64(encryptedText)));

		} catch (PreconditionException | PostconditionException | InvariantException | AssertionException dbcException) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", dbcException);

		} catch (InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException |
				 NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException cryptoException) {
			throw new CardUtilitiesException("Triple DES Algorithm exception - check cause for actual exception", cryptoException);
		}
	}

	// Derives a 24 byte Triple DES key from the SHA-256 digest of the plain key
	private SecretKey generateSecretKey(String plainKey) throws CardUtilitiesException {

		// Any secret hashes to 32 bytes; bytes 0 to 23 become the key and bytes 24 to 31 are
		// dropped.
		try {
		    Dbc.require("Secret key must exist",
					    (plainKey != null) && (plainKey.length() > 0));
	
		    MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_TYPE);
		    byte[] digestOfPassword = md.digest(plainKey.getBytes(UNICODE_FORMAT));
		    byte[] key = Arrays.copyOf(digestOfPassword, TRIPLE_DES_SECRET_KEY_LENGTH);
		    // Storing the derived key is the side effect that encrypt relies on; the same secret
		    // always yields the same stored key.
		    generatedSecretKey = Base64.encodeBase64String(key);
		    return generateSecretKey();
		    
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException algorithmException) {
			throw new CardUtilitiesException("Triple DES Algorithm exception - check cause for actual exception", algorithmException);
		}
	}
	
	/**
	 * Rebuilds the key from generatedSecretKey, so that field must already be set.
	 */
	private SecretKey generateSecretKey() {
		return new SecretKeySpec(Base64.decodeBase64(generatedSecretKey), DESEDE_ENCRYPTION_SCHEME);
	}

	private void generateInitialisationVector() {
		// SecureRandom makes each IV unpredictable, so repeated plaintexts encrypt differently.
		SecureRandom prng = new SecureRandom();
		byte[] random = new byte[DES_INITIALISATION_VECTOR_LENGTH];
		prng.nextBytes(random);
		// Stored as Base64 so getGeneratedIV can hand it out; 8 bytes encode to 12 characters.
		generatedIV = Base64.encodeBase64String(random);
	}

	/**
	 * Decodes whatever generatedIV currently holds, whether freshly generated or supplied through
	 * the setter.
	 */
	private IvParameterSpec generateIvParameterSpec() {
		return new IvParameterSpec(Base64.decodeBase64(generatedIV));
	}
}
