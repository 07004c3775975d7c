package com.tr.melnonix.crypto;

/**
 * A Enum Constant to hold the different encryption types
 * 
 *
 */
public enum AlgorithmConstant {
	RSAENCRYPTION("RSA/ECB/PKCS1Padding"), AESENCRYTPION("PBEWITHMD5AND256BITAES-CBC-OPENSSL");
	
	private String algorithm;

	/**
	 * Enum AlgorithmConstant Constructor, used as the AlgorithmConstant as a String for encryption
	 * 
	 * @param algo String to set type of encryption
	 */
	private AlgorithmConstant(final String algo) {
		this.algorithm = algo;
	}

	@Override
	public String toString(){
		// Returns the transformation string, so callers pass the constant straight to the JCE
		// getInstance methods.
		return this.algorithm;
	}
}
