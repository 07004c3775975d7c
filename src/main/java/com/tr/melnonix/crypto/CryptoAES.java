package com.tr.melnonix.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES Specific Encryption\Decryption class. 
 *
 */
public class CryptoAES {
	/**
	 * Use Logger from Log4j 2 API to log exceptions
	 */
	private static final Logger LOG = LogManager.getLogger(CryptoAES.class);

	/**
	 * Constant for UTF-8 Charset
	 */
	private static final Charset UTF8CHARSET = Charset.forName("UTF-8");

	/**
	 * The number of random bytes used to generate an AES key.
	 */
	private static final int AESKEYSIZEBYTES = 12;

	/**
	 * A byte boundary size 
	 */
	private static final int BYTEBOUNDARY = 8;

	/**
	 * Another byte size boundary. 
	 */
	private static final int BYTE2BOUNDARY = 16;

	/**
	 * This is the internal recipe - the secret key factory.
	 */
	private transient SecretKeyFactory keyFactory;

	/**
	 * The cipher that will do the actual encrypt\decrypt work.
	 */
	private transient Cipher cipher;

	/**
	 * Constructor for CryptoAES class, used to initiate the keyFactory and cipher when called 
	 */
	public CryptoAES() {
		try{
			final Provider provider = new BouncyCastleProvider();
			// Both objects come from one BouncyCastle provider instance passed directly, so the
			// provider does not need global registration.
			this.keyFactory = SecretKeyFactory.getInstance(AlgorithmConstant.AESENCRYTPION.toString(), provider);
			this.cipher = Cipher.getInstance(AlgorithmConstant.AESENCRYTPION.toString(), provider);
		} catch (NoSuchAlgorithmException|NoSuchPaddingException e) {
			// The failure is only logged; keyFactory and cipher stay null, and later encrypt or
			// decrypt calls throw NullPointerException.
			LOG.catching(e);
		}
	}

	/**
	 * Generate a random AES key encoded as a Base64 string
	 *
	 * @return String key that represents the AES key
	 */
	public final String generateAESKey() {

		final SecureRandom random = new SecureRandom();

		// Generate 12 random bytes to limiting the size of the AES key
		final byte[] randomBytes = new byte[AESKEYSIZEBYTES]; 

		// Twelve bytes encode to exactly 16 Base64 characters with no padding.
		random.nextBytes(randomBytes);

		// Return a printable string, in this case the Base64 encoding
		return Base64.encodeBase64String(randomBytes);
	}

	/**
	 * Encrypt using openssl compatible AES 256-bit.
	 * Salt will be random and stored within the encrypted blob as per openssl
	 * @param plaintext string to be encrypted
	 * @param password to be used to encrypt\decrypt plaintext. 
	 * @return AES encrypted, then Base64 encoded blob containing the salt
	 */
	public final String encryptAES(final String plaintext, final String password) {
		String encryptedText = null;
		
		try{
			// Generate 8 random bytes to be used as the salt.
			final Random random = new Random();
			final byte[] saltBytes = new byte[BYTEBOUNDARY];
			
			random.nextBytes(saltBytes);
			
		
			// Derive the key, given password and salt.
			this.cipher.init(Cipher.ENCRYPT_MODE, this.keyFactory.generateSecret(getAlgorithmSpec(password)), 
					getPBEParameterSpec(saltBytes));
			
			//Do encryption and get raw ciphertext back.
			final byte[] cipherText = this.cipher.doFinal(plaintext.getBytes(UTF8CHARSET));
			
			// Now construct the openssl equivalent result.
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE2BOUNDARY + cipherText.length);
			
			// Layout is bytes 0-7 header, 8-15 salt, then ciphertext; decryptAES reads these back
			// by position only.
			byteStream.write("Salted__".getBytes(UTF8CHARSET));
			byteStream.write(saltBytes);
			byteStream.write(cipherText);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still works
			// afterwards.
			byteStream.close();
			
			// And return this result as a base64 encoded string.
			encryptedText = Base64.encodeBase64String(byteStream.toByteArray());

		} catch (InvalidAlgorithmParameterException|BadPaddingException e) {
			LOG.catching(e);
		} catch (IllegalBlockSizeException|InvalidKeyException|InvalidKeySpecException e) {
			LOG.catching(e);
		} catch (IOException e) {
			LOG.catching(e);
		}

		// Null when any caught exception occurred; a null plaintext or password throws instead.
		return encryptedText;
	}

	/**
	 * This method, given a string representing a password, will return a
	 * JCE-compatible specification for the password-based encryption scheme 
	 * 
	 * @param password the password to use as the basis of the specification
	 * @return password based encryption key specification
	 */
	private KeySpec getAlgorithmSpec(final String password) {
		return new PBEKeySpec(password.toCharArray());
	}

	/**
	 * This method, given a set of
	 * bytes representing a salt, returns a JCE-compatible specification for
	 * the password-based encryption scheme, with an iteration count of 0
	 * 
	 * @param salt the salt bytes to use as the basis of the specification
	 * @return password based parameter specification
	 */
	private  PBEParameterSpec getPBEParameterSpec(final byte[] salt) {
		// Encryption and decryption both use this count, so changing it makes existing blobs
		// unreadable.
		return new PBEParameterSpec(salt, 0);
	}

	/**
	 * Decrypt AES where the AES blob contains a salt
	 *
	 * @param cipherMessage  the AES encrypted message which
	 *                               must be in Base64
	 * @param password to be used to decrypt cipherMessage. 
	 * @return plainText, the decrypted message, or null when it cannot be decrypted
	 */
	public final String decryptAES(final String cipherMessage, final String password) {

		byte[] plainText = null;
		
		try{
			
			final byte[] base64Ciphertext = Base64.decodeBase64(cipherMessage);
			final InputStream inputStream = new ByteArrayInputStream(base64Ciphertext);
			
			// The salt sits in bytes BYTEBOUNDARY to BYTE2BOUNDARY of the openssl-compatible AES encrypted message
			final byte[] saltBytes = new byte[BYTEBOUNDARY];
			// Math.max keeps input shorter than 16 bytes from giving a negative array size. For
			// example, 48 decoded bytes leave 32 ciphertext bytes.
			final byte[] cipherText = new byte[Math.max(0, base64Ciphertext.length - BYTE2BOUNDARY)];
			int rb =0;
			int index = 0;

			// Slurp the salt, then cipherText
			rb = inputStream.read();
			
			while(rb != -1){
				
				// Slurp the salt
				if(index >= BYTEBOUNDARY && index < BYTE2BOUNDARY){
					saltBytes[index-BYTEBOUNDARY] = (byte) rb;
				}else if(index >= BYTE2BOUNDARY){ //Slurp the ciphertext
					cipherText[index - BYTE2BOUNDARY] = (byte) rb;
				}
				
				
				rb = inputStream.read();
				// index is the position of the byte just handled, so it must advance after each
				// read.
				index++;
			}
			
			// Derive the key, given password and salt.
			this.cipher.init(Cipher.DECRYPT_MODE, this.keyFactory.generateSecret(getAlgorithmSpec(password)), 
					getPBEParameterSpec(saltBytes));
			
			// Decrypt the message 
			plainText = this.cipher.doFinal(cipherText);
			
		} catch (IOException e) {
			LOG.catching(e);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			LOG.catching(e);
		} catch (InvalidKeySpecException|InvalidAlgorithmParameterException|InvalidKeyException e) {
			LOG.catching(e);
		}

		// Null means decryption failed, for example from a wrong password or a damaged blob.
		return plainText == null ? null : new String(plainText, UTF8CHARSET);
	}
}
