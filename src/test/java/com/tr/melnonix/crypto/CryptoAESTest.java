/*
 * Checks CryptoAES through its public calls: generated keys decode from Base64 to 12 bytes and
 * differ between calls, encryption writes an OpenSSL-style salted blob that decrypts back, a blob
 * made by openssl decrypts with its password, and failed decryption returns null.
 */
package com.tr.melnonix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class CryptoAESTest {
	/** "grüße" encrypted once by `openssl enc -aes-256-cbc -md md5 -a -A -pass pass:s3cret`. */
	private static final String OPENSSL_BLOB = "U2FsdGVkX1+9zjb4iOt0cIP0za5JR4Q3CbrYDJyVmPE=";

	private final CryptoAES crypto = new CryptoAES();

	@Test
	public void generatedKeyIsTwelveRandomBytes() {
		final String key = crypto.generateAESKey();
		assertEquals(12, Base64.decodeBase64(key).length);
		assertNotEquals(key, crypto.generateAESKey());
	}

	@Test
	public void encryptWritesSaltedBlobThatDecryptsBack() {
		final String text = "héllo wörld €";
		final String blob = crypto.encryptAES(text, "s3cret");
		final byte[] raw = Base64.decodeBase64(blob);
		// The first eight decoded bytes must be the ASCII "Salted__" header that openssl enc puts
		// before its salt.
		assertEquals("Salted__", new String(raw, 0, 8, StandardCharsets.US_ASCII));
		assertEquals(text, crypto.decryptAES(blob, "s3cret"));
	}

	@Test
	public void decryptReadsOpensslBlob() {
		assertEquals("grüße", crypto.decryptAES(OPENSSL_BLOB, "s3cret"));
	}

	@Test
	public void decryptFailureGivesNullNotText() {
		// Empty text must round-trip to "", so only null marks a failure.
		assertEquals("", crypto.decryptAES(crypto.encryptAES("", "s3cret"), "s3cret"));
		assertNull(crypto.decryptAES(OPENSSL_BLOB, "wrong"));
		assertNull(crypto.decryptAES("", "s3cret"));
	}
}
