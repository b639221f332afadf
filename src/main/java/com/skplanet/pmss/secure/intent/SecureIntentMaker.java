package com.skplanet.pmss.secure.intent;

import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * SecureIntentMaker <br>
 * SecureIntentMaker <br>
 * A tool that marks an Intent as a secure Intent.
 * <br><p> Intent를 보안 Intent로 처리하는 매커니즘을 제공함
 */
public class SecureIntentMaker {
	// tokens of the secure intents made here and not yet resolved: only they pass SecureIntentResolver
	static final Set<String> sIssued = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 *  
	 * @param origintalIntent
	 *            original Intent(The key value does not allow 
	 *            "isSecureIntent" and "SecureIntent_Data") 보안 Intent로 변환할 Intent 객체
	 * @return Return to provide security intent 보안 Intent로 변환된 Intent 객체
	 */
   public static Intent getSecureIntent(Intent origintalIntent) throws Exception {
		// Rejects a null intent, an intent without extras, and one already holding either reserved
		// key, so an existing token is never overwritten.
		checkValidation(origintalIntent);
		origintalIntent.putExtra("isSecureIntent", true);
		// A new random token on each call. It stays in sIssued until getOriginalIntent removes it.
		String token = UUID.randomUUID().toString();
		sIssued.add(token);
		origintalIntent.putExtra("SecureIntent_Data", token);
		// The caller's Intent is changed in place and returned, not a copy.
		return origintalIntent;
   }
   
   private static void checkValidation(Intent origintalIntent) throws Exception {
		if (origintalIntent == null) {
			throw new Exception("Intent is null.");
		}
		
		if (origintalIntent.getExtras() == null) {
			throw new Exception("Intent's extra data is empty.");
		}
		
		if (origintalIntent.getExtras().get("SecureIntent_Data") != null) {
			throw new Exception("Do not allow this key value.(SecureIntent_Data). Please, use other key value.");
		}
		
		if (origintalIntent.getExtras().get("isSecureIntent") != null) {
			throw new Exception("Do not allow this key value.(isSecureIntent). Please, use other key value.");
		}
	}
}
