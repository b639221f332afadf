package com.skplanet.pmss.secure.crypto;

import com.skplanet.pmss.secure.device.PMSSDeviceManager;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * PMSSCrypto <br>
 * Class use for crypto operation.  
 * <p>암호화 작업을 수행하는 클래스이다.
 */
public class PMSSCrypto{
	
	private final String mVer = "1.0.0";
	private byte[] mKey;

	/**
	 * The key is made from the device's MDN and ICCID. 단말의 MDN과 ICCID로 암호화 키를 만든다.
	 * @param mgr PMSSDeviceManager instance PMSSDeviceManager의 인스턴스
	 */
	public PMSSCrypto(PMSSDeviceManager mgr){
		// The key text is the MDN followed by the ICCID, e.g. "010" and "89" give "01089". A null
		// part becomes the text "null" through string concatenation.
		this(mgr, mgr.getSecureMDN() + mgr.getSecureICCID());
   }

	/**
	 * @param mgr PMSSDeviceManager instance PMSSDeviceManager의 인스턴스
	 * @param key Encryption key 암호화 키값
	 */
	public PMSSCrypto(PMSSDeviceManager mgr, String key){
		// getBytes uses the platform default charset, so the same text can give different key
		// bytes under another charset.
		this(mgr, key.getBytes());
  }
	
	/**
	 * @param mgr PMSSDeviceManager instance PMSSDeviceManager의 인스턴스
	 * @param key Encryption key 암호화 키값
	 */
	public PMSSCrypto(PMSSDeviceManager mgr, byte[] key)
	{
		// Copies the key, so later changes to the caller's array do not affect this instance.
		mKey = new byte[key.length];
		System.arraycopy(key, 0, mKey, 0, key.length);
  }
	
	/**
	 * Get the access key value 암호화 Key값을 알맞은 암호화키형태로 가져오기
	 * <p>The AES key is the MD5 digest of the key given to the constructor.
	 * @param operation Cipher.DECRYPT_MODE , Cipher.ENCRYPT_MODE are available 사용할수 있는 작업은 Cipher.DECRYPT_MODE , Cipher.ENCRYPT_MODE
	 * @return Cipher instance with init, or null on failure 작업을 수행할 Cipher instance
	 */
	public Cipher getDeviceKeyCipherInstance(int operation){
		// A new cipher is built on each call. Any caught exception leaves it null, so callers must
		// check the result.
		Cipher cipher = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The MD5 digest is always 16 bytes, so a key of any length gives a 128-bit AES key.
			SecretKeySpec sks = new SecretKeySpec(md.digest(mKey), "AES");
			// Create cipher
			cipher = Cipher.getInstance("AES");
			cipher.init(operation, sks);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return cipher;
	}
	
	/**
	 * Version infomation 버전정보제공
	 * @return version string 버전문자열
	 */
	String getVersion() {
		return mVer;
	}
}
