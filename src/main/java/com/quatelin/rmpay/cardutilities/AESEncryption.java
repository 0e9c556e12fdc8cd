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

/**
 * This class is responsible for performing Advanced Encryption Standard (AES) 256-bit with CBC mode and PKCS5 padding
 * encryption and decryption operations. It provides the ability to specify a method to convert plain text secret keys into a
 * format (base64) that can be consumed by the AES algorithm. Additionally, it generates initialisation vectors (IV)
 * that are suitable for AES usage and provides methods to access those generated IV's. It is assumed that operations
 * performed on this class are done within a single session and therefore the IV and secret can be shared without the
 * need to access persistent storage.
 */
public class AESEncryption {
	static final String CIPHER_INSTANCE_TYPE = "AES/CBC/PKCS5Padding";
	static final String AES_ENCRYPTION_SCHEME = "AES";
	static final int AES_SECRET_KEY_LENGTH = 32;
	static final int AES_INITIALISATION_VECTOR_LENGTH = 16;
	static final String UNICODE_FORMAT = "UTF8";
	static final String  MESSAGE_DIGEST_TYPE = "SHA-256";

	// class variables
	private String generatedIV;
	private String generatedSecretKey;
	private String secret;
	
	/**
	 * Set the generated secret key in a Base64 encoded format, appropriate for AES encryption and decryption operations.
	 * 
	 * @param generatedSecretKey the base64 encoded secret key to be used in subsequent encryption/decryption based operations.
	 * 
	 * @throws CardUtilitiesException thrown if there is an issue setting the generated secret key.     
	 */
	public void setGeneratedSecretKey(String generatedSecretKey) throws CardUtilitiesException {
		try {
			Dbc.require("Base64 encoded secret key must be specified", generatedSecretKey != null && generatedSecretKey.length() > 0 && Base64.isBase64(generatedSecretKey));
			
			this.generatedSecretKey = generatedSecretKey;
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}	
	}
	
	/**
	 * Return the generated secret key used for the last encryption or decryption operation.
	 * 
	 * @return a base64 encoded string reference to the generated AES secret key used by the last encryption or decryption operation.  
	 * Otherwise <code>null</code> is returned if no secret key has been generated or set.
	 */
	public String getGeneratedSecretKey() {
		return generatedSecretKey;
	}
	
	/**
	 * Set the generated IV in a Base64 encoded format, appropriate for AES encryption and decryption operations.
	 * 
	 * @param generatedIV the base64 encoded IV to be used in subsequent encryption/decryption based operations.
	 * 
	 * @throws CardUtilitiesException thrown if there is an issue setting the generated IV.     
	 */
	public void setGeneratedIV(String generatedIV) throws CardUtilitiesException {
		try {
			Dbc.require("Base64 encoded IV must be specified", generatedIV != null && generatedIV.length() > 0 && Base64.isBase64(generatedIV));
			
			this.generatedIV = generatedIV;
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
	}

	/**
	 * Return the generated IV used for the last encryption or decryption operation.
	 * 
	 * @return a base64 encoded string reference to the generated AES IV used by the last encryption or decryption operation.  
	 * Otherwise <code>null</code> is returned if no IV has been generated or set.
	 */
	public String getGeneratedIV() {
		return generatedIV;
	}	
	
	/**
	 * Set the secret used by the AES algorithm to derive the secret key for encryption.
	 * 
	 * @param secret the secret used by the AES algorithm to encrypt data. This value can be any length
	 * and is unchanged by this method.
	 * 
	 * @throws CardUtilitiesException thrown if there is an issue setting the secret.       
	 */
	public void setSecret(String secret) throws CardUtilitiesException {
		try {
			Dbc.require("Plain text secret must exist", secret != null && secret.length() > 0);
			
			this.secret = secret;
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
	}	
	
	/**
	 * Get the secret used by the AES algorithm to encrypt data.
	 * 
	 * @return a string reference to the secret used by the AES algorithm.   
	 * 
	 * @throws CardUtilitiesException generated in the event that the secret has not been specified.
	 */
	public String getSecret() throws CardUtilitiesException {
		try {
			Dbc.ensure("Secret Key must be specified", secret != null && secret.length() > 0);
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}	
		return secret;
	}
	 
	/**
	 * New keys (Secret Key and IV) are generated for each encrypted message using the specified secret key.
	 * It is assumed that the same secret key is used for encryption and subsequent decryption of encrypted 
	 * data. The generated secret is only valid for the AES 256-bit with CBC mode and PKCS5 padding algorithm. 
	 * For further information on the AES algorithm, refer to FIPS197 for details.
	 * 
	 * @param plainText plain text message to be encrypted by the AES algorithm.
	 * @return string reference to the AES encrypted data in a Base64 encoded format.
	 * 
	 * @throws CardUtilitiesException generated in the event that an error occurs during the encryption of the plain text 
	 * data using the AES algorithm. Check the cause parameter of the exception to reveal the actual AES algorithm exception. 
	 * The exception string does include an AES reference to differentiate the exception from basic assert mechanisms.
	 * CAUTION: Only the cause provides real diagnostic data. Be wary of clear-text prints/dumps of the message to avoid
	 * compromises of sensitive system data.
	 */
	public String encrypt(String plainText) throws CardUtilitiesException {
		try {
			Dbc.require("Message to be encrypted must exist", plainText != null && plainText.length() > 0);

			// generate a suitable initialisation vector and store for future decryption operations
			generateInitialisationVector();
			
			// check that the secret has been set and an IV generated
			Dbc.invariant("Secret key must have been previously specified", secret != null && secret.length() > 0);
			Dbc.invariant("IV must have been previously specified", generatedIV != null && generatedIV.length() > 0);
			
			// create and initialise the AES algorithm for encryption operations
			Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
			cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey(secret), generateIvParameterSpec());

			// encrypt the message and encode as base64 prior to passing out of the method
			return Base64.encodeBase64String(cipher.doFinal(plainText.getBytes()));
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		catch (InvalidKeyException|IllegalBlockSizeException|InvalidAlgorithmParameterException
				|NoSuchAlgorithmException|NoSuchPaddingException|BadPaddingException e2) {
			throw new CardUtilitiesException("AES Algorithm exception - check cause for actual exception", e2);
		}
	}

	/**
	 * Encrypt using the previously generated or set secret key and IV without regenerating them. This allows
	 * encryption to be performed using the same keys over different messages. 
	 * For further information on the AES algorithm, refer to FIPS197 for details.
	 * 
	 * @param plainText plain text message to be encrypted by the AES algorithm.
	 * @return string reference to the AES encrypted data in a Base64 encoded format.
	 * 
	 * @throws CardUtilitiesException generated in the event that an error occurs during the encryption of the plain text 
	 * data using the AES algorithm. Check the cause parameter of the exception to reveal the actual AES algorithm exception. 
	 * The exception string does include an AES reference to differentiate the exception from basic assert mechanisms.
	 * CAUTION: Only the cause provides real diagnostic data. Be wary of clear-text prints/dumps of the message to avoid
	 * compromises of sensitive system data.
	 */
	public String encryptWithExistingKeys(String plainText) throws CardUtilitiesException {
		try {
			Dbc.require("Message to be encrypted must exist", plainText != null && plainText.length() > 0);

			// require that the secret key and IV have been previously generated or set on this instance
			Dbc.invariant("Secret Key must have been previously generated", generatedSecretKey != null && generatedSecretKey.length() > 0);
			Dbc.invariant("IV must have been previously generated", generatedIV != null && generatedIV.length() > 0);
			
			// create and initialise the AES algorithm for encryption operations
			Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
			cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey(), generateIvParameterSpec());
			
			// encrypt the message and encode as base64 prior to passing out of the method
			return Base64.encodeBase64String(cipher.doFinal(plainText.getBytes()));
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		catch (InvalidKeyException|IllegalBlockSizeException|InvalidAlgorithmParameterException
				|NoSuchAlgorithmException|NoSuchPaddingException|BadPaddingException e2) {
			throw new CardUtilitiesException("AES Algorithm exception - check cause for actual exception", e2);
		}
	}
	
	/**
	 * It is assumed that the same secret key is used for encryption and subsequent decryption of encrypted data. 
	 * The generated secret is only valid for the AES 256-bit with CBC mode and PKCS5 padding algorithm. 
	 * For further information on the AES algorithm, refer to FIPS197 for details.
	 * 
	 * @param cipherText base64 encoded string reference to the AES encrypted data to be decrypted by the AES algorithm.
	 * @return string reference to the decrypted data as a plain text message.
	 * 
	 * @throws CardUtilitiesException generated in the event that an error occurs during the decryption of the encrypted 
	 * data using the AES algorithm. Check the cause parameter of the exception to reveal the actual AES algorithm exception. 
	 * The exception string does include an AES reference to differentiate the exception from basic assert mechanisms.
	 * CAUTION: Only the cause provides real diagnostic data. Be wary of clear-text prints/dumps of the message to avoid
	 * compromises of sensitive system data.
	 */
	public String decrypt(String cipherText) throws CardUtilitiesException {
		try {
			Dbc.require("Encrypted essage to be decrypted must exist", cipherText != null && cipherText.length() > 0);

			// check that the keys have been generated prior to decryption
			Dbc.invariant("Secret Key must have been previously generated", generatedSecretKey != null && generatedSecretKey.length() > 0);
			Dbc.invariant("IV must have been previously generated", generatedIV != null && generatedIV.length() > 0);
			
			// decode the base64 IV and secret key into specifications for the AES algorithm
			IvParameterSpec iv = new IvParameterSpec(Base64.decodeBase64(generatedIV));
			SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeBase64(generatedSecretKey), AES_ENCRYPTION_SCHEME);
			
			Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_TYPE);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			return new String(cipher.doFinal(Base64.decodeBase64(cipherText)));
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		catch (InvalidKeyException|IllegalBlockSizeException|InvalidAlgorithmParameterException
				|NoSuchAlgorithmException|NoSuchPaddingException|BadPaddingException e2) {
			throw new CardUtilitiesException("AES Algorithm exception - check cause for actual exception", e2);
		}
	}
	
	
	/**
	 * generateSecretKey transforms the plain text secret key into the correct format to be consumed by the 
	 * AES algorithm. This includes converting the key into a SHA-256 Message Digest, setting the key length
	 * to 256-bits, and storing the key in a Base64 format.
	 * 
	 * @param plainKey plain text key to be used in AES encryption or decryption functions.
	 * 
	 * @return generated secret key reference to be used by AES algorithm.
	 * 
	 * @throws CardUtilitiesException generated in the event that an error occurs during the generation of the secret key 
	 * or if conversion fails to complete successfully - {@link UnsupportedEncodingException} or {@link NoSuchAlgorithmException}.
	 */
	private SecretKey generateSecretKey(String plainKey) throws CardUtilitiesException {
		try {
			Dbc.require("Secret key must exist", plainKey != null && plainKey.length() > 0);

			MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_TYPE);

			// hash the plain text key and copy to byte array for 256-bit support 
			byte[] key = Arrays.copyOf(md.digest(plainKey.getBytes(UNICODE_FORMAT)), AES_SECRET_KEY_LENGTH);

			generatedSecretKey = Base64.encodeBase64String(key);
			
			// generate secret key from the validated key
			return generateSecretKey();
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
			throw new CardUtilitiesException("AES Algorithm exception - check cause for actual exception", e);
		}
	}	

	
	/**
	 * Generate a new secret key that is ready to be consumed by the AES algorithm. The method only works
	 * if the current generated secret key is appropriate for AES consumption and is then encoded
	 * into a SecretKey suitable for use by the JCE AES algorithm. 
	 * 
	 * @return The secret key suitable for AES encryption operations.
	 */
	private SecretKey generateSecretKey() {
		// convert to SecretKey to be passed into AES algorithm
		return new SecretKeySpec(Base64.decodeBase64(generatedSecretKey), AES_ENCRYPTION_SCHEME);
	}
	
	/**
	 * AES encryption algorithm requires an initialisation vector. The IV must be suitably generated
	 * such that it cannot be guessed by an attacker. Encryption operations are therefore based on 
	 * this IV. The generated IV is stored in a Base64 format.
	 */
	private void generateInitialisationVector() {
		// create random bits for initialisation vector
		SecureRandom prng = new SecureRandom();
		byte[] random = new byte[AES_INITIALISATION_VECTOR_LENGTH];
		prng.nextBytes(random);
		
		// encode into base64 for parse and storage by application
		generatedIV = Base64.encodeBase64String(random);
	}
	
	/**
	 * Create a parameter specification based on a suitably random IV. The method only works
	 * if an IV has been generated or set prior to this function.
	 * 
	 * @return Parameter specification suitable for AES encryption operations.
	 */
	private IvParameterSpec generateIvParameterSpec() {
		// convert from Base64 to byte format suitable for IvParameterSpec format
		return new IvParameterSpec(Base64.decodeBase64(generatedIV));
	}
}
