/*
 * Robolectric tests for the secure module: a cipher keyed by a given string or by device data,
 * line number and SIM serial read through the telephony manager, and wrapping an Intent into a
 * secure one and unwrapping it back. The device manager comes from manager(), which grants
 * READ_PHONE_STATE first. The refusal tests match fragments of exception messages, so rewording
 * those messages breaks them.
 */
package com.skplanet.pmss.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.skplanet.pmss.secure.crypto.PMSSCrypto;
import com.skplanet.pmss.secure.device.PMSSDeviceManager;
import com.skplanet.pmss.secure.intent.SecureIntentMaker;
import com.skplanet.pmss.secure.intent.SecureIntentResolver;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PmssTest {

	/**
	 * The permission is granted before getInstance is called, so it is in place whenever the
	 * manager reads phone state.
	 */
	private PMSSDeviceManager manager() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return PMSSDeviceManager.getInstance(app);
	}

	@Test
	public void cipherRoundTripNeedsTheSameKey() throws Exception {
		byte[] plain = "01012345678".getBytes("UTF-8");
		PMSSCrypto crypto = new PMSSCrypto(manager(), "device-key");
		byte[] sealed = crypto.getDeviceKeyCipherInstance(Cipher.ENCRYPT_MODE).doFinal(plain);
		// ISO-8859-1 maps each byte to one char, so this contains check shows the plaintext does
		// not appear verbatim in the ciphertext.
		assertFalse(new String(sealed, "ISO-8859-1").contains("01012345678"));
		assertArrayEquals(plain, crypto.getDeviceKeyCipherInstance(Cipher.DECRYPT_MODE).doFinal(sealed));

		try {
			// A different key string must fail with BadPaddingException; if doFinal succeeds,
			// fail() is reached.
			new PMSSCrypto(manager(), "other-key").getDeviceKeyCipherInstance(Cipher.DECRYPT_MODE).doFinal(sealed);
			fail("decrypted with another key");
		} catch (BadPaddingException expected) {
		}
		// without a key given, the device's key is used, not a constant one
		byte[] byDevice = new PMSSCrypto(manager()).getDeviceKeyCipherInstance(Cipher.ENCRYPT_MODE).doFinal(plain);
		assertFalse(Arrays.equals(new PMSSCrypto(manager(), "").getDeviceKeyCipherInstance(Cipher.ENCRYPT_MODE).doFinal(plain), byDevice));
	}

	@Test
	public void mdnAndIccidComeFromTheTelephonyManager() {
		PMSSDeviceManager mgr = manager();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// These values are set after the manager is obtained, so the asserts pass only if it reads
		// them at call time.
		shadowOf(tm).setLine1Number("01098765432");
		shadowOf(tm).setSimSerialNumber("8982300000000000001");

		assertEquals("01098765432", mgr.getSecureMDN());
		assertEquals("8982300000000000001", mgr.getSecureICCID());
		assertEquals(PMSSDeviceManager.FROM_FRAMEWORK, mgr.getSecureMDNLevel());
		assertEquals(PMSSDeviceManager.FROM_FRAMEWORK, mgr.getSecureICCIDLevel());
	}

	@Test
	public void secureIntentIsMadeAndResolved() throws Exception {
		Intent intent = new Intent("com.skplanet.pay").putExtra("tid", "TX_1");
		Intent secure = SecureIntentMaker.getSecureIntent(intent);
		assertTrue(SecureIntentResolver.isSecureIntent(secure));

		Intent original = SecureIntentResolver.getOriginalIntent(secure);
		// assertSame needs the very Intent object that was wrapped, not a rebuilt copy.
		assertSame(intent, original);
		// The marker extra is gone from the unwrapped intent while the caller's extras such as tid
		// survive.
		assertFalse(original.hasExtra("isSecureIntent"));
		assertEquals("TX_1", original.getStringExtra("tid"));
	}

	@Test
	public void makerRefusesNullEmptyAndReservedKeys() {
		assertRefused(null, "Intent is null.");
		assertRefused(new Intent("a"), "Intent's extra data is empty.");
		assertRefused(new Intent("a").putExtra("SecureIntent_Data", "x"), "(SecureIntent_Data)");
		assertRefused(new Intent("a").putExtra("isSecureIntent", false), "(isSecureIntent)");
	}

	private static void assertRefused(Intent intent, String why) {
		try {
			SecureIntentMaker.getSecureIntent(intent);
			fail("accepted: " + why);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(why));
		}
	}

	@Test
	public void resolverRefusesNullAndPlainIntents() {
		assertFalse(SecureIntentResolver.isSecureIntent(null));
		// Setting isSecureIntent by hand must not make an intent count as secure.
		Intent forged = new Intent("a").putExtra("tid", "TX_1").putExtra("isSecureIntent", true);
		assertFalse(SecureIntentResolver.isSecureIntent(forged));
		// getOriginalIntent must throw for null, a plain intent and the forged one.
		for (Intent intent : new Intent[] { null, new Intent("a").putExtra("tid", "TX_1"), forged }) {
			try {
				SecureIntentResolver.getOriginalIntent(intent);
				fail("resolved " + intent);
			} catch (Exception expected) {
			}
		}
	}
}
