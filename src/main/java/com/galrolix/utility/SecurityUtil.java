/*
 * Cryptographic helpers: a random 17-character nonce, SHA-1 digests in hex or Base64, salted
 * PBKDF2 password hashes with a format check, and RSA key pairs with PKCS#10 certificate requests
 * built through Bouncy Castle. Every hex result passes through convertToHexString. The shorter key
 * and request overloads fill in RSA, 2048 bits and the provider name "BC" before calling the full
 * versions.
 */
package com.galrolix.utility;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.util.Hashtable;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import wk.bouncycastle.asn1.DERObjectIdentifier;
import wk.bouncycastle.asn1.x509.X509Name;
import wk.bouncycastle.jce.PKCS10CertificationRequest;
import wk.bouncycastle.jce.X509Principal;
import wk.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityUtil {
	private static final String TAG = "SecurityUtil";
	
	public static String genNonce() throws UnsupportedEncodingException{
		
		// The result is a digit, then 14 upper-case letters, then two digits: 17 ASCII characters,
		// so the UTF-8 decode gives one character per byte.
		byte[] nonce = new byte[17];
		SecureRandom rand = new SecureRandom();
		
		nonce[16] = (byte)(rand.nextInt(10)+'0');
		nonce[0]  = (byte)(rand.nextInt(10)+'0');
		nonce[15] = (byte)(rand.nextInt(10)+'0');
		for(int i=1; i< 15; i++){
			nonce[i] = (byte)(rand.nextInt(26)+'A');
		}
		return new String(nonce,"UTF-8");
	}
	
	/**
	 * @param toUpperCaseHexString true for upper case, otherwise using lower case
	 */
	private static String convertToHexString(byte[] bytes, boolean toUpperCaseHexString){
		StringBuffer buffer = new StringBuffer(bytes.length * 2);
		String formatString =  toUpperCaseHexString ? "%02X" : "%02x";
		for (int i = 0; i < bytes.length; i++) {
			// The mask gives an int from 0 to 255, so each byte becomes exactly two hex digits,
			// e.g. -1 gives ff and 10 gives 0a; a 20-byte SHA-1 digest therefore becomes 40
			// characters.
			buffer.append(String.format(formatString, bytes[i] & 0xFF));
		}
		return buffer.toString();
	}
	
	
	public static String genSHA1_InUpperCaseHexString(byte[] input) throws NoSuchAlgorithmException{
		MessageDigest hash = MessageDigest.getInstance("SHA-1");
		hash.update(input);
		return convertToHexString(hash.digest(), true);
	}
	
	public static String genSHA1_InLowerCaseHexString(byte[] input) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest hash = MessageDigest.getInstance("SHA-1");
		hash.update(input);
		return convertToHexString(hash.digest(), false);
	}
	
	/**
	 * encodes using UTF-8 charset
	 */
	public static String genSHA1(String inputStr) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return genSHA1(inputStr, "UTF-8");
    }
	
	public static String genSHA1(String inputStr, String charsetName) throws NoSuchAlgorithmException, UnsupportedEncodingException {
	        return genSHA1_InUpperCaseHexString(inputStr.getBytes(charsetName));
	}
	
	public static String genSHA1_String(String inputStr) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Unlike genSHA1, getBytes() here uses the platform default charset, so the digest of
		// non-ASCII text can differ between platforms.
		return genSHA1_InUpperCaseHexString(inputStr.getBytes());
	}
	
	public static String genSHA1_InLowerCaseHexString(String inputStr, String charsetName) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return genSHA1_InLowerCaseHexString(inputStr.getBytes(charsetName));
	}
	
	/**
	 * A password kept only to be checked: "salt:hash" in lower-case hex, the hash being PBKDF2
	 * with HMAC-SHA1 over the text and a new random salt.
	 */
	public static String genSaltedHash(String text) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// The salt is the 32 hex characters of 16 random bytes, and it is stored in front of the
		// hash, so the stored value holds everything needed to check a password later.
		return genSaltedHash(text, convertToHexString(salt, false));
	}

	/**
	 * The value genSaltedHash gives for text with the salt of saltedHash (an earlier result, or a
	 * bare salt); equal to saltedHash exactly when text is the text hashed there.
	 */
	public static String genSaltedHash(String text, String saltedHash) throws GeneralSecurityException, UnsupportedEncodingException {
		// The salt is the part before the first colon, or the whole string when there is no colon.
		String salt = saltedHash.split(":")[0];
		// The UTF-8 bytes of the hex text are hashed, not the raw random bytes: 32 of them for a
		// generated salt. With 10000 iterations and a 160-bit key the hash is 20 bytes, or 40 hex
		// characters.
		PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt.getBytes("UTF-8"), 10000, 160);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return salt + ":" + convertToHexString(hash, false);
	}

	public static boolean isSaltedHash(String value) {
		// Only the shape genSaltedHash produces passes: 32 lower-case hex characters, a colon,
		// then 40 more. A plain upper-case genSHA1 digest fails.
		return value != null && value.matches("[0-9a-f]{32}:[0-9a-f]{40}");
	}

	public static String genSHA1InBase64(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest hash = MessageDigest.getInstance("SHA-1");
		hash.update(input.getBytes("UTF-8"));
		// The 20-byte digest becomes 28 Base64 characters with padding.
		byte[] digest = hash.digest();
		return new String(Base64.encode(digest));
	}
	
	/**
	 * Generates CSR in base64
	 */
	 public static String genCSRBase64()
		throws NoSuchAlgorithmException,
		    NoSuchProviderException,
		    InvalidKeyException,
		    SignatureException{
		KeyPair keyPair = genKeyPair();
		String providerName = "BC";
		return genCSRBase64(keyPair, providerName);
	}
	
	/**
	 * Generates CSR in base64
	 */
	public static String genCSRBase64(KeyPair keyPair, String providerName)
		throws NoSuchAlgorithmException, NoSuchProviderException,
		       InvalidKeyException, SignatureException
		{
	
		Hashtable<DERObjectIdentifier,String> attrs=new Hashtable<DERObjectIdentifier,String>();
		attrs.put(X509Principal.EmailAddress,"user@mail.example");
		X509Name subject=new X509Name(attrs);
		String sigName = "SHA1withRSA";
		
		// The subject holds only a fixed email address, and null leaves the request without
		// attributes. The private key signs it with SHA1withRSA through the named provider, and
		// getEncoded gives the DER bytes that are Base64-encoded below.
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(sigName, subject, keyPair.getPublic(), null, keyPair.getPrivate(),providerName);
		byte[] bytes = csr.getEncoded();
		String cSRBase64 = new String(Base64.encode(bytes));
		return cSRBase64;
	}
	
	/**
	 * A default key
	 */
	public static KeyPair genKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException{
		String keyName = "RSA";
		String providerName = "BC";
		int keySize = 2048;
		return genKeyPair(keyName, providerName, keySize);
	}
	
	/**
	 * Generates a key pair
	 */
	public static KeyPair genKeyPair(String keyName, String providerName, int keySize) throws NoSuchAlgorithmException, NoSuchProviderException{
		// If a provider with the same name is already installed, addProvider leaves the list
		// unchanged, so repeated calls add nothing; the lookup by name then uses whichever
		// provider holds that name.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyName, providerName);
		kpg.initialize(keySize);
		KeyPair keyPair = kpg.genKeyPair();
		return keyPair;
	}
	
}
