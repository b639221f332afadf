/*
 * Encrypts a text with a Cipher from PMSSCrypto, built on the device manager and a key, then
 * decrypts the result with a second Cipher from the same object and prints all three forms. It
 * then turns a plain intent into a secure one with SecureIntentMaker and back with
 * SecureIntentResolver, printing the extras and the secure flag of each.
 */
package com.skplanet.pmss.secure;

import android.content.Intent;

import com.skplanet.pmss.secure.crypto.PMSSCrypto;
import com.skplanet.pmss.secure.device.PMSSDeviceManager;
import com.skplanet.pmss.secure.intent.SecureIntentMaker;
import com.skplanet.pmss.secure.intent.SecureIntentResolver;

import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: encrypts and decrypts a text with PMSSCrypto, then makes and resolves a secure intent.
 * Run it with: mvn -q test -Dtest=PmssExample
 */
@RunWith(RobolectricTestRunner.class)
public class PmssExample {

	@Test
	public void run() throws Exception {
		PMSSDeviceManager mgr = PMSSDeviceManager.getInstance(RuntimeEnvironment.getApplication());
		PMSSCrypto crypto = new PMSSCrypto(mgr, "my-secret-key");

		String text = "안녕하세요, PMSS";
		System.out.println("plain text : " + text);
		// The text is encoded as UTF-8 here and decoded as UTF-8 at the decrypt step; with any
		// other charset the Korean text would not read back the same.
		byte[] sealed = crypto.getDeviceKeyCipherInstance(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		System.out.println("encrypted  : " + Base64.getEncoder().encodeToString(sealed));
		String opened = new String(crypto.getDeviceKeyCipherInstance(Cipher.DECRYPT_MODE).doFinal(sealed), "UTF-8");
		System.out.println("decrypted  : " + opened);

		Intent intent = new Intent("com.example.PAY").putExtra("tid", "TX_0001");
		// The extras of the secure intent and of the resolved intent are printed, so the two can
		// be compared with the plain "tid" extra.
		Intent secure = SecureIntentMaker.getSecureIntent(intent);
		System.out.println("secure intent made     : " + secure.getExtras() + " secure=" + SecureIntentResolver.isSecureIntent(secure));
		Intent original = SecureIntentResolver.getOriginalIntent(secure);
		System.out.println("original intent resolved: " + original.getExtras() + " secure=" + SecureIntentResolver.isSecureIntent(original));
	}
}
