package com.skplanet.pmss.secure.intent;

import android.content.Intent;

/**
 * SecureIntentResolver <br>
 * SecureIntentResolver <br>
 * Counterpart of SecureIntentMaker for handling a SecureIntent
 * SecureIntent를 처리하기 위한 기능 제공자의 키값이 있을 경우 쌍으로 동작하는 클래스
 * <br><p> 보안 Intent객체로 부터  origin intent를 얻음
 */
public class SecureIntentResolver {
	/**
	 * Get the original Intent from a security Intent <br>
	 * 보안된 Intent로 부터  origin intent를 얻음
	 * @param secureIntent
	 * 			original security Intent first passed the intent object(use android.content.Intent) 
	 * 			최초 넘어온 보안 Intent 객체(android.content.Intent 이용)
	 * @return the same Intent with the secure flag and token removed
	 * 			보안 표시가 제거된 origin Intent
	 */
	public static Intent getOriginalIntent(Intent secureIntent) throws Exception {
		if (secureIntent == null) {
			throw new Exception("Need to parameters for extracting original intent");
		}

		// Passes only when the flag is true and the token is still in sIssued, so each token can
		// be resolved only once.
		if (!isSecureIntent(secureIntent)) {
			throw new Exception("This intent is not SecureIntent.");
		}
		secureIntent.removeExtra("isSecureIntent");
		// The token is read before its extra is removed. In the other order remove would get null
		// and the token would stay issued.
		SecureIntentMaker.sIssued.remove(secureIntent.getStringExtra("SecureIntent_Data"));
		secureIntent.removeExtra("SecureIntent_Data");
		// The same object is returned with both reserved extras removed; all other extras are
		// kept.
		return secureIntent;
	}

	/**
	 * Check whether a secure Intent<br>
	 * 보안된 Intent인지 여부를 확인
	 * @param intent
	 * 			Intent object(android.content.Intent)
	 * 			Intent 객체(android.content.Intent)
	 * @return False:Normal Intent 일반 Intent
	 *         True: Secure Intent made by SecureIntentMaker in this process 보안 Intent
	 */
	public static boolean isSecureIntent(Intent intent) {
		boolean flagOfSecureIntent = false;
		if (intent != null) {
			try {
				// A missing token reads as null, which sIssued never holds, since only UUID
				// strings are added. Any exception while reading counts as not secure.
				flagOfSecureIntent = intent.getBooleanExtra("isSecureIntent",
						false) && SecureIntentMaker.sIssued.contains(intent.getStringExtra("SecureIntent_Data"));
			} catch (Exception e) {
			}
		}
		return flagOfSecureIntent;
	}
}
