import com.tr.melnonix.crypto.CryptoAES;

/**
 * The library's one short example: makes a key, encrypts the text given with it as the password,
 * decrypts it again and prints the key, the blob and the decrypted text, one a line.
 */
public class Example {
	public static void main(final String[] args) {
		final CryptoAES crypto = new CryptoAES();
		final String key = crypto.generateAESKey();
		// Needs one argument, the text to encrypt; the generated key serves as its password.
		final String blob = crypto.encryptAES(args[0], key);
		System.out.println(key);
		System.out.println(blob);
		System.out.println(crypto.decryptAES(blob, key));
	}
}
